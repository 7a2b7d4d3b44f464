// Stand-in for the maker's util library: properties files read in UTF-8.
package com.ixvodex.util;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class CXListUtils {
  private CXListUtils() {
  }

  public static Properties getPropertiesFromFile(File aFile) throws IOException {
    Properties wProps = new Properties();
    try (Reader wReader = Files.newBufferedReader(aFile.toPath(), StandardCharsets.UTF_8)) {
      wProps.load(wReader);
    }
    return wProps;
  }
}
