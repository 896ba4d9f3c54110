/*
 * Maps four xml resource names to ids with type byte 0x13, indices 0x0000 to 0x0003.
 */
package com.ixdafen;

public final class R$xml {
  public static final int accessory_filter=0x7f130000;

  public static final int bottombar_tabs_menu=0x7f130001;

  public static final int file_paths=0x7f130002;

  public static final int locales_config=0x7f130003;

  private R$xml() {}
}
