package com.ixvodex.util;
class CPlaceholder {}
