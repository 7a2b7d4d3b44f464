// Stand-in for the maker's communication library: a TCP daemon accepting connections on a port.
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Listens on a port; each accepted socket becomes a CConnServer, not yet reading, handed to the
 * accept listeners. A listener that throws ends that connection. The accept thread is a daemon.
 */
public class CConnDeamon implements Runnable {
  private final ITracer pTracer;
  private final String pName;
  private final ArrayList<IAcceptListner> pAcceptListners = new ArrayList<IAcceptListner>();
  private ServerSocket pServerSocket = null;
  private volatile boolean pLocked = false;

  public CConnDeamon(ITracer aTracer, String aName) {
    pTracer = aTracer == null ? CTracerNull.getInstance() : aTracer;
    pName = aName;
  }

  public synchronized void addAcceptListner(IAcceptListner aListner) {
    pAcceptListners.add(aListner);
  }

  /** Binds the port and starts the accept thread; throws when the port cannot be bound. */
  public void startServer(int aPort) throws IOException {
    pServerSocket = new ServerSocket(aPort);
    Thread wThread = new Thread(this, pName + "-accept-" + aPort);
    wThread.setDaemon(true);
    wThread.start();
    if (pTracer.traceLevelFilter(1)) pTracer.trace(this, 1, "startServer\tPort[" + aPort + "]");
  }

  /** Accepts no more connections: those arriving are closed at once. */
  public void lock() {
    pLocked = true;
  }

  /** Closes the listening socket, which ends the accept thread. */
  public void end() {
    pLocked = true;
    try {
      if (pServerSocket != null) pServerSocket.close();
    } catch (IOException e) {
      pTracer.trace(this, "end", e);
    }
  }

  @Override
  public void run() {
    while (!pServerSocket.isClosed()) {
      Socket wSocket;
      try {
        wSocket = pServerSocket.accept();
      } catch (IOException e) {
        if (!pServerSocket.isClosed()) pTracer.trace(this, "accept", e);
        continue;
      }
      CConnServer wConn = null;
      try {
        wConn = new CConnServer(pTracer, wSocket);
        if (pLocked) {
          wConn.end();
          continue;
        }
        IAcceptListner[] wListners;
        synchronized (this) {
          wListners = pAcceptListners.toArray(new IAcceptListner[0]);
        }
        for (IAcceptListner xListner : wListners) {
          xListner.listenAcceptConn(wConn);
        }
      } catch (Throwable e) {
        pTracer.trace(this, "listenAcceptConn", e);
        if (wConn != null) wConn.end();
      }
    }
  }
}
