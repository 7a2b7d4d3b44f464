// Stand-in for the maker's trace client library: a client sending trace lines over TCP to a listener.
package com.ixvodex.tracecli;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One TCP connection to host:port shared by the channels. Without a listener nothing is sent and
 * nothing is thrown; a new connection is tried at most every RETRY_DELAY ms.
 */
public class CTraceCli implements ITracer {
  private static final int CONNECT_TIMEOUT = 300;
  private static final long RETRY_DELAY = 10000;

  private final String pAppName;
  private final List<CTraceCliChanel> pChanels = new ArrayList<>();
  private final CTraceCliChanel pDefChanel;
  private volatile boolean pTraceOn;
  private String pHost;
  private int pPort;
  private volatile int pLevel = 9;
  private String pInstanceId = "";
  private Socket pSocket = null;
  private OutputStream pOut = null;
  private long pNextTry = 0;

  public CTraceCli(String aAppName, boolean aOn, String aHost, int aPort) {
    pAppName = aAppName;
    pTraceOn = aOn;
    pHost = aHost;
    pPort = aPort;
    pDefChanel = new CTraceCliChanel(this, true, aAppName, pLevel);
    if (aOn) {
      openDefaultConn();
    }
  }

  //  Chanels

  public synchronized CTraceCliChanel newChanel(boolean aOn, String aName, int aLevel) {
    CTraceCliChanel wChanel = new CTraceCliChanel(this, aOn, aName, aLevel);
    pChanels.add(wChanel);
    return wChanel;
  }

  public synchronized void destroyChanel(CTraceCliChanel aChanel) {
    aChanel.setOpened(false);
    pChanels.remove(aChanel);
  }

  /** Every channel is closed and removed, and the connection is closed. */
  public synchronized void destroyAllChanels() {
    closeAllChanels();
    pChanels.clear();
    closeDefaultConn();
  }

  public synchronized void closeAllChanels() {
    for (CTraceCliChanel xChanel : pChanels) {
      xChanel.setOpened(false);
    }
  }

  public synchronized void openAllChanels() {
    for (CTraceCliChanel xChanel : pChanels) {
      xChanel.setOpened(true);
    }
  }

  //  Connection

  /** Tries once to connect; a failure only delays the next try. */
  public synchronized void openDefaultConn() {
    if (pSocket != null || pHost == null || pHost.length() == 0 || pPort <= 0) {
      return;
    }
    Socket wSocket = new Socket();
    try {
      wSocket.connect(new InetSocketAddress(pHost, pPort), CONNECT_TIMEOUT);
      pOut = wSocket.getOutputStream();
      pSocket = wSocket;
    } catch (IOException | RuntimeException e) {
      closeQuietly(wSocket);
      pNextTry = System.currentTimeMillis() + RETRY_DELAY;
    }
  }

  public synchronized void closeDefaultConn() {
    if (pSocket != null) {
      closeQuietly(pSocket);
    }
    pSocket = null;
    pOut = null;
  }

  public synchronized boolean hasConnOpened() {
    return pSocket != null;
  }

  public synchronized void setDefaultConn(String aHost, int aPort) {
    if (aPort != pPort || aHost == null || !aHost.equals(pHost)) {
      closeDefaultConn();
      pNextTry = 0;
    }
    pHost = aHost;
    pPort = aPort;
  }

  public synchronized String getDefaultHost() {
    return pHost;
  }

  public synchronized int getDefaultPort() {
    return pPort;
  }

  /** Sends one line to the listener, if any. */
  synchronized void send(String aChanel, String aLine) {
    if (!pTraceOn) {
      return;
    }
    if (pSocket == null && System.currentTimeMillis() >= pNextTry) {
      openDefaultConn();
    }
    if (pOut == null) {
      return;
    }
    String wLine = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + ' ' + pAppName
        + (pInstanceId.length() > 0 ? "/" + pInstanceId : "") + ' ' + aChanel + ' ' + aLine + '\n';
    try {
      pOut.write(wLine.getBytes(StandardCharsets.UTF_8));
      pOut.flush();
    } catch (IOException e) {
      closeDefaultConn();
      pNextTry = System.currentTimeMillis() + RETRY_DELAY;
    }
  }

  private static void closeQuietly(Socket aSocket) {
    try {
      aSocket.close();
    } catch (IOException e) {
      // nothing to do
    }
  }

  //  Settings

  /** Also sets the level of every channel. */
  public synchronized void setDefaultLevel(int aLevel) {
    pLevel = aLevel;
    pDefChanel.setLevel(aLevel);
    for (CTraceCliChanel xChanel : pChanels) {
      xChanel.setLevel(aLevel);
    }
  }

  public int getLevel() {
    return pLevel;
  }

  public void setTraceOn(boolean aOn) {
    pTraceOn = aOn;
  }

  public boolean isTraceOn() {
    return pTraceOn;
  }

  public synchronized void setInstanceId(String aId) {
    pInstanceId = aId == null ? "" : aId;
  }

  public synchronized String toStringDescr() {
    return "App=[" + pAppName + "] Instance=[" + pInstanceId + "] On=[" + pTraceOn + "] Host=[" + pHost + "] Port=[" + pPort
        + "] Level=[" + pLevel + "] Connected=[" + (pSocket != null) + "] NbChanels=[" + pChanels.size() + "]";
  }

  //  ITracer: the client's own channel, named after the application

  @Override
  public boolean traceLevelFilter(int aLevel) {
    return pDefChanel.traceLevelFilter(aLevel);
  }

  @Override
  public boolean isTraceBufferOn() {
    return pDefChanel.isTraceBufferOn();
  }

  @Override
  public CTraceBuffer popTraceBuffer() {
    return pDefChanel.popTraceBuffer();
  }

  @Override
  public void pushTraceBuffer(CTraceBuffer aTB) {
    pDefChanel.pushTraceBuffer(aTB);
  }

  @Override
  public void trace(Object aSource, int aLevel, CTraceBuffer aTB) {
    pDefChanel.trace(aSource, aLevel, aTB);
  }

  @Override
  public void trace(Object aSource, int aLevel, String aLine) {
    pDefChanel.trace(aSource, aLevel, aLine);
  }

  @Override
  public void trace(Object aSource, String aLine) {
    pDefChanel.trace(aSource, aLine);
  }

  @Override
  public void trace(Object aSource, String aLine, Throwable aThrowable) {
    pDefChanel.trace(aSource, aLine, aThrowable);
  }

  @Override
  public void trace(Object aSource, Throwable aThrowable) {
    pDefChanel.trace(aSource, aThrowable);
  }

  @Override
  public void trace(String aLine) {
    pDefChanel.trace(aLine);
  }
}
