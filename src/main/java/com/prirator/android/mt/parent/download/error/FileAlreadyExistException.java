package com.prirator.android.mt.parent.download.error;

/**
 * Thrown when file already exist on SD card.
 *
 */
public class FileAlreadyExistException extends DownloadException {

  private static final long serialVersionUID = 1L;

  /**
   * Carries only a message; no cause is attached.
   */
  public FileAlreadyExistException(String detailMessage) {
    super(detailMessage);
  }

}
