/*
 * Holds the chunk size and total length that ScrambleReader.readHeader decodes.
 */
package com.welrovo.scramble;

/*
 * データの暗号化・復号に関するクラスファイル
 */

public class ScrambleDataInfo {
    public int	 chunkSize   = 256;
    public long  totalLength = 0;
}
