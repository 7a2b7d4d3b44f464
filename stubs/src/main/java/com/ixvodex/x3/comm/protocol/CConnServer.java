// Stand-in for the maker's communication library: one accepted TCP connection.
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Raw bytes in both directions, no telnet negotiation. Writing works at once; after startConn a
 * daemon thread reads and hands each chunk to the segment listeners, the newest first, stopping
 * at the first that takes it. Read errors go to the exception listeners the same way.
 */
public class CConnServer implements Runnable {
  private static final int ERR_WRITE = 1;

  private final Socket pSocket;
  private final OutputStream pOut;
  private volatile ITracer pTracer;
  private final LinkedList<ISegmentListner> pSegmentListners = new LinkedList<ISegmentListner>();
  private final LinkedList<IExceptionListner> pExceptionListners = new LinkedList<IExceptionListner>();
  private volatile boolean pAlive = true;
  private Thread pThread = null;

  CConnServer(ITracer aTracer, Socket aSocket) throws IOException {
    pTracer = aTracer;
    pSocket = aSocket;
    pOut = aSocket.getOutputStream();
  }

  public InetAddress getInetAddress() {
    return pSocket.getInetAddress();
  }

  public ITracer getTracer() {
    return pTracer;
  }

  public void setTracer(ITracer aTracer) {
    pTracer = aTracer == null ? CTracerNull.getInstance() : aTracer;
  }

  public void setLinger(boolean aOn, int aSeconds) {
    try {
      pSocket.setSoLinger(aOn, aSeconds);
    } catch (IOException e) {
      pTracer.trace(this, "setLinger", e);
    }
  }

  public void addDescrInSB(StringBuilder aSB) {
    aSB.append(" Remote[").append(pSocket.getRemoteSocketAddress());
    aSB.append("] Local[").append(pSocket.getLocalPort());
    aSB.append("] Alive[").append(pAlive).append(']');
  }

  public synchronized void pushSegmentListner(ISegmentListner aListner) {
    pSegmentListners.addFirst(aListner);
  }

  public synchronized void pushExceptionListner(IExceptionListner aListner) {
    pExceptionListners.addFirst(aListner);
  }

  public void writeSegment(CSegmentFlow aSegment) throws CCommException {
    try {
      synchronized (pOut) {
        pOut.write(aSegment.getStream());
        pOut.flush();
      }
    } catch (IOException e) {
      pAlive = false;
      throw new CCommException(ERR_WRITE, e);
    }
  }

  /** Writes the probe bytes if any; false once the link is closed, at its end or broken. */
  public boolean checkSocket(byte[] aProbe) {
    if (pAlive && aProbe != null && aProbe.length > 0) {
      try {
        writeSegment(new CSegmentFlow(pTracer, aProbe));
      } catch (CCommException e) {
        if (pTracer.traceLevelFilter(5)) pTracer.trace(this, 5, "checkSocket\tKO");
      }
    }
    return pAlive && !pSocket.isClosed();
  }

  /** Starts the reader thread (once). */
  public synchronized void startConn() {
    if (pThread == null) {
      pThread = new Thread(this, "CConnServer-" + pSocket.getRemoteSocketAddress());
      pThread.setDaemon(true);
      pThread.start();
    }
  }

  public void end() {
    pAlive = false;
    try {
      pSocket.close();
    } catch (IOException e) {
      pTracer.trace(this, "end", e);
    }
  }

  @Override
  public void run() {
    byte[] wBuffer = new byte[4096];
    try {
      InputStream wIn = pSocket.getInputStream();
      int wLen;
      while ((wLen = wIn.read(wBuffer)) >= 0) {
        dispatchSegment(new CSegmentFlow(pTracer, Arrays.copyOf(wBuffer, wLen)));
      }
      if (pTracer.traceLevelFilter(5)) pTracer.trace(this, 5, "run\tEnd of stream");
    } catch (IOException e) {
      if (pAlive) dispatchException(e);
    }
    pAlive = false;
  }

  private void dispatchSegment(CSegment aSegment) {
    ISegmentListner[] wListners;
    synchronized (this) {
      wListners = pSegmentListners.toArray(new ISegmentListner[0]);
    }
    for (ISegmentListner xListner : wListners) {
      try {
        if (xListner.listenSegment(aSegment)) return;
      } catch (Throwable e) {
        dispatchException(e);
        return;
      }
    }
  }

  private void dispatchException(Throwable aThrowable) {
    IExceptionListner[] wListners;
    synchronized (this) {
      wListners = pExceptionListners.toArray(new IExceptionListner[0]);
    }
    for (IExceptionListner xListner : wListners) {
      if (xListner.listenException(aThrowable)) return;
    }
    pTracer.trace(this, "No exception listener", aThrowable);
  }
}
