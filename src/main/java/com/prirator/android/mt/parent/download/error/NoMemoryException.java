/*
 * Download error that carries only a detail message, handed unchanged to DownloadException.
 */
package com.prirator.android.mt.parent.download.error;

public class NoMemoryException extends DownloadException {

  private static final long serialVersionUID = 1L;

  public NoMemoryException(String detailMessage) {
    super(detailMessage);
  }

}
