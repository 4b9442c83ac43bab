package x19.xlive.messenger.protocols.icq;

/**
* This class represents a low-level packet sent from client to server.
* Structure:
* <BR>  76543210    FLAP Header
* <BR> [*        ]  StartMark (must be 42)
* <BR> [8        ]  Channel ID (must be 2)
* <BR> [16       ]  Sequence Number
* <BR> [16       ]  Data Field Length
* <BR>
* <BR>  76543210    SNAC Header
* <BR> [16       ]  Food Group
* <BR> [16       ]  SubType
* <BR> [16       ]  Flags
* <BR> [32       ]  Request ID
* <BR>
* <BR>  76543210    SNAC Data
* <BR> [*        ]  SourceUIN
* <BR> [16       ]  SubType
* <BR> [16       ]  Sequence Number
* <BR> [*        ]  Data
* <BR>
*/

public class ToIcqSrvPacket extends SnacPacket {
  public static final int CLI_SET_FULLINFO        = 0x0C3A;
  public static final int CLI_META_SUBCMD         = 0x07D0;
  public static final int CLI_REQOFFLINEMSGS_SUBCMD = 0x003C;
  public static final int CLI_ACKOFFLINEMSGS_SUBCMD = 0x003E;
  public static final int CLI_META_REQINFO_TYPE   = 0x07D0;
  public static final int CLI_META_REQMOREINFO_TYPE = 0x04B2;

  /** icq uunique packet number */
  protected int icqSequence;
  /** Source contact's uin */
  protected String uin;
  /** subcommand, parameter for contact search */
  protected int subcommand;

  /** Constructor
   * @param sequence sequence number
   * @param reference request reference (can be any one!)
   * @param flags snac-flags
   * @param icqSequence icq subsequence number
   * @param subcommand parameter meaning for this command
   * @param data data
   */
  public ToIcqSrvPacket(int sequence,
                        long reference,
                        int flags,
                        int icqSequence,
                        String uin,
                        int subcommand,
                        byte[] extData,
                        byte[] data) {
    super(sequence,
          21,
          2,
          flags,
          reference,
          extData,
          data);

    this.icqSequence = icqSequence;
    this.uin = uin;
    this.subcommand = subcommand;
  }

  /** Constructor
   * @param reference request reference (can be any one!)
   * @param icqSequence icq subsequence number
   * @param subcommand parameter meaning for this command
   * @param extData tlv value
   * @param data data
   */
  public ToIcqSrvPacket(long reference,
                        int icqSequence,
                        String uin,
                        int subcommand,
                        byte[] extData,
                        byte[] data) {
    // Flags are 0 here, but toByteArray derives its flags word from extData anyway.
    this(-1, reference, 0, icqSequence, uin, subcommand, extData, data);
  }

  /** Constructor
   * @param reference request reference (can be any one!)
   * @param subcommand parameter meaning for this command
   * @param data data
   */
  public ToIcqSrvPacket(long reference,
                        String uin,
                        int subcommand,
                        byte[] extData,
                        byte[] data) {
    // icqSequence starts at -1; setIcqSequence can replace it before toByteArray runs.
    this(-1, reference, 0, -1, uin, subcommand, extData, data);
  }

  /**
   * Returns icq sequence
   * @return icq subsequence number
   */
  public int getIcqSequence() {
    return icqSequence;
  }

  /** sets icq subsequence number
   * @param icqSequence to set
   */
  public void setIcqSequence(int icqSequence) {
    this.icqSequence =  icqSequence;
  }

  /**
   * Returns source contact's uin
   * @return uin
   */
  public String getUin() {
    return uin;
  }

  /** returns integer value which describes passed by us data
   * @return command's subtype*/
  public int getSubcommand() {
    return subcommand;
  }

  /**
   * Returns this packet as byte array according to icq protocol
   * @return packet bytes
   */
  @Override
  public byte[] toByteArray() {
    // Total size is the 6-byte FLAP header plus the FLAP payload. With 4 data bytes and no extData
    // that is 4 + 24 + 6 = 34; a 3-byte extData adds 3 + 2 for its length word. extData and data
    // must not be null.
    byte[] buf = new byte[data.length + 24 + 6 + (extData.length > 0 ? extData.length + 2 : 0)];

    //FLAP header
    Util.putByte(buf, 0, 0x2A);
    Util.putByte(buf, 1, 2);
    Util.putWord(buf, 2, sequence);
    // The FLAP length excludes the 6-byte FLAP header: 28 for the 4-byte example. parse relies on
    // this value alone to find the data length.
    Util.putWord(buf, 4, data.length + 24 + (extData.length > 0 ? extData.length + 2 : 0));

    //SNAC Header
    Util.putWord(buf, 6, family);
    Util.putWord(buf, 8, command);
    // The flags word depends only on whether extData is empty. The flags passed to the constructor
    // do not reach the bytes written here.
    Util.putWord(buf, 10, extData.length > 0 ? 0x8000 : 0x0000);
    Util.putDWord(buf, 12, reference);

    //TLV header
    if (extData.length > 0) {
      Util.putWord(buf, 16, extData.length);
      System.arraycopy(extData, 0, buf, 18, extData.length);
      // TLV type 1, then its length: the 10 bytes of uin, subcommand and sequence plus the data.
      Util.putWord(buf,
                   18 + extData.length,
                   1);
      Util.putWord(buf,
                   extData.length + 20,
                   data.length + 10);

      // Inner fields use the false byte-order flag, and parse reads them back with the same flag.
      // Their offsets must stay in step with parse.
      Util.putWord(buf, extData.length + 22, data.length + 8, false);
      // Long.parseLong throws NumberFormatException when uin is null or not a decimal number.
      Util.putDWord(buf, extData.length + 24, Long.parseLong(uin), false);
      Util.putWord(buf, extData.length + 28, subcommand, false);
      Util.putWord(buf, extData.length + 30, icqSequence, false);
      System.arraycopy(data, 0, buf, 32 + extData.length, data.length);
    }
    else {
      // Without extData the TLV starts right after the SNAC header at offset 16, and data lands at
      // offset 30.
      Util.putWord(buf, 16, 1);
      Util.putWord(buf, 18, data.length + 10);

      Util.putWord(buf, 20, data.length + 8, false);
      Util.putDWord(buf, 22, Long.parseLong(uin), false);
      Util.putWord(buf, 26, subcommand, false);
      Util.putWord(buf, 28, icqSequence, false);
      System.arraycopy(data, 0, buf, 30, data.length);
    }
    return buf;
  }

  //--------------------Parse---------------------

  /**
   * Returns a new instance of outgoing incq packet from byte array
   * @param buf byte array
   * @param off start offset
   * @param len packet length
   * @return parsed object
   * @throws x19.xlive.XException if parse error
   */
  public static Packet parse(byte[] buf, int off, int len) throws x19.xlive.XException {
    int   extDataLength;
    byte  extData[];
    byte  data[];
    int   icqSequence;
    String uin;
    int   subcommand;

    // Written as off > buf.length - len so a large off + len cannot overflow int. The buffer must
    // hold at least the 6-byte FLAP header.
    if (off < 0 || len < 6 || off > buf.length - len) {
      throw new x19.xlive.XException("ToICQSrvPacket:parse", "incorect packet length");
    }

    int flapSequence = Util.getWord(buf, off + 2);
    int flapLength = Util.getWord(buf, off + 4);
    // 24 is the smallest payload: a 10-byte SNAC header, a 4-byte TLV header and 10 inner bytes.
    if (flapLength < 24) {
      throw new x19.xlive.XException("ToICQSrvPacket:parse", "incorect flap length 0");
    }
    // The start mark, channel, food group and subtype are not checked or read.
    if (flapLength > len - 6) {
      throw new x19.xlive.XException("ToICQSrvPacket:parse", "incorect packet length");
    }

    int snacFlags = Util.getWord(buf, off + 10);
    long snacReference = Util.getDWord
          (buf, off + 12);
    // Only flags equal to exactly 0x8000 select the extData layout. Any other value is parsed as
    // the plain layout.
    if (snacFlags == 0x8000) {
      // The smallest payload: the 10-byte SNAC header, the extData length word and the 14-byte
      // data header, as toByteArray writes them.
      if (flapLength < 26) {
        throw new x19.xlive.XException("ToICQSrvPacket:parse", "incorect flap length 1");
      }
      extDataLength = Util.getWord(buf, off + 16);
      if (flapLength < 26 + extDataLength) {
        throw new x19.xlive.XException("ToICQSrvPacket:parse", "incorect flap length 2");
      }

      extData = new byte [extDataLength];
      System.arraycopy(buf, off + 6 + 10 + 2, extData, 0, extDataLength);
      uin = String.valueOf(Util.getDWord(buf, off + 6 + 10 + 6 + 2 + extDataLength, false));
      subcommand = Util.getWord(buf, off + 6 + 10 + 10 + 2 + extDataLength, false);
      icqSequence = Util.getWord(buf, off + 6 + 10 + 12 + 2 + extDataLength, false);
      // The data length comes from flapLength, and the stored TLV and inner length words are
      // ignored. For flapLength 40 and extDataLength 3: 40 - 26 - 3 = 11 bytes, copied from off +
      // 35.
      data = new byte [flapLength - 10 /*snac head*/ - 14 /*data header*/ - 2 - extDataLength];
      System.arraycopy(buf, off + 6 + 10 + 6 + 2 + 2
            + extDataLength + 2 + 2 + 2, data, 0,
            flapLength - 10 - (6 + 2 + 2 + extDataLength + 2 + 2 + 2));
    }
    else {
      extData = new byte [0];
      uin = String.valueOf(Util.getDWord(buf, off + 6 + 10 + 6, false));
      subcommand = Util.getWord(buf, off + 6 + 10 + 10, false);
      icqSequence = Util.getWord(buf, off + 6 + 10 + 12, false);
      // For flapLength 28 this gives 4 data bytes, copied from off + 30.
      data = new byte [flapLength - 10 - (6 + 2 * 4)];
      System.arraycopy(buf, off + 6 + 10 + (6 + 2 * 4), data, 0, flapLength - 10 - 14);
    }

    return new ToIcqSrvPacket(flapSequence,
                              snacReference,
                              snacFlags,
                              icqSequence,
                              uin,
                              subcommand,
                              extData,
                              data);
  }

  /**
   * Returns a new instance of outgoing icq packet from byte array
   * @param buf byte array
   * @return parsed object
   * @throws x19.xlive.XException if parse error
   */
  public static Packet parse(byte[] buf) throws x19.xlive.XException {
    return parse(buf, 0, buf.length);
  }
}
