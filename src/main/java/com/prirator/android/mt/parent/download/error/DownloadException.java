/*
 * An IOException subtype whose message says why a download failed.
 */
package com.prirator.android.mt.parent.download.error;

import java.io.IOException;

/**
 * 下载失败的原因
 */
public class DownloadException extends IOException {

  private static final long serialVersionUID = 1L;

  public DownloadException(String detailMessage) {
    super(detailMessage);
  }

}
