/*
 * Builds and parses framed BLE messages. Each frame has a 4-byte header (start byte, a packed
 * 10-bit length plus flags, and a CRC-8 of the first three bytes), then a 6-byte body header, the
 * command content, and a trailing CRC-16 over everything before it. Each command method sets the
 * command id and content on one mutable Body. getData then sizes the packet, packs and checksums
 * the header, and appends the CRC. On the receive side, checkHeader and parseFrame scan a buffer
 * and report through AckOptions whether a frame is valid or how many bytes to skip. The byte
 * constructor then splits a complete frame.
 */
package cc.dornelia.cloudterracelibary.ble.message;

import android.graphics.Point;

import cc.dornelia.cloudterracelibary.ble.message.base.BleMessageBase;
import cc.dornelia.cloudterracelibary.util.ExifUtils;
import cc.dornelia.cloudterracelibary.util.bitfield.BitField;
import cc.dornelia.cloudterracelibary.util.bitfield.ShortBitField;

public class Message extends BleMessageBase {
  /**
   * 12 is the smallest frame the byte constructor can split: 4 header bytes, the 6 fixed body
   * bytes and 2 CRC bytes.
   */
  public static final int PACKET_MIN_LENGTH = 12;
  public static final int BODY_HEADER_LENGTH = 6;
  public static final int MIN_BODY_LENGTH = 10;

  public static final byte HEADER_START_BYTE = (byte) 0b00100100;
  public static final int CRC_LENGTH = 2;

  public static final byte BODY_START_BYTE = (byte) 0b00100100;

  public static final byte DEFAULT_CATEGORY = (byte) 5;
  public static final byte DEFAULT_RESERVED_A = (byte) 0;
  public static final byte DEFAULT_RESERVED_B = (byte) 0;
  public static final byte DEFAULT_SUB_COMMAND = (byte) 3;
  public static final byte DEFAULT_RESERVED_C = (byte) 0;
  public static final byte DEFAULT_RESERVED_D = (byte) 0;
  public static final short DEFAULT_RESERVED_E = (short) 0;

  public static final int HEADER_LENGTH = 4;
  public static final int STATUS_FLAG = 1;
  /**
   * Bit offsets used when packing the header: the length starts at bit 0 and the flags at bit 10,
   * which matches readLength taking only the low ten bits.
   */
  public static final int[] BIT_FIELD_POSITIONS = new int[] { 0, 10 };

  private Header header = new Header();
  /**
   * One Body is reused by every builder call, so each command overwrites the previous command's id
   * and content.
   */
  private Body body = new Body();
  private byte[] crcBytes = new byte[CRC_LENGTH];

  public Message() {
    super();
  }

  /**
   * Splits a frame laid out as header (4), body, CRC (2), with the body taking everything in
   * between. bs must hold at least PACKET_MIN_LENGTH bytes, otherwise an allocation or copy
   * throws. The parsed header keeps only the raw packed bytes, so payloadLength and flags stay at
   * their defaults if this message is later passed through getData.
   */
  public Message(byte[] bs) {
    byte[] headerBytes = new byte[HEADER_LENGTH];
    byte[] bodyBytes = new byte[bs.length - HEADER_LENGTH - CRC_LENGTH];
    System.arraycopy(bs, 0, headerBytes, 0, headerBytes.length);
    System.arraycopy(bs, HEADER_LENGTH, bodyBytes, 0, bodyBytes.length);

    header = new Header(headerBytes);
    body = new Body(bodyBytes);

    System.arraycopy(bs, bs.length - CRC_LENGTH, crcBytes, 0, CRC_LENGTH);

  }

  /**
   * Used to resynchronise a stream: a wrong first byte reports skip 1 so the caller can retry at
   * the next offset. A match only means a header may start here; no CRC has been checked yet.
   * Requires offset < buffer.length.
   */
  public static AckOptions checkHeader(byte[] buffer, int offset) {
    AckOptions check = new AckOptions();
    if (buffer[offset] == HEADER_START_BYTE) {
      check.valid = true;
    } else {
      check.skip = 1;
    }
    return check;
  }

  /**
   * Validates a frame at offset in two stages and needs at least four bytes there. A CRC-8
   * mismatch on the header skips just the 4 header bytes. Otherwise the length is read, and skip
   * is set to that length if it is below 2, runs past the buffer end, or the trailing CRC-16
   * disagrees. valid is set only when both checks pass.
   */
  public static AckOptions parseFrame(byte[] buffer, int offset) {
    AckOptions check = new AckOptions();
    byte[] headerBytes = new byte[3];
    System.arraycopy(buffer, offset, headerBytes, 0, headerBytes.length);
    byte headerCrc = crc8(headerBytes, headerBytes.length);

    if (headerCrc != buffer[offset + 3]) {
      check.skip = 4;
    } else {
      int frameLen = readLength(buffer, offset);

      // The length counts the whole frame including header and CRC, so it must leave room for the
      // two CRC bytes and fit within the bytes remaining after offset.
      if (frameLen < CRC_LENGTH || frameLen > buffer.length - offset) {
        check.skip = frameLen;
        return check;
      }

      // Covers the frame from its start byte up to, but not including, the CRC: the same span
      // getData checksums.
      byte[] frameBody = new byte[frameLen - CRC_LENGTH];
      System.arraycopy(buffer, offset, frameBody, 0, frameBody.length);

      short frameCrc = crc16(frameBody, frameBody.length);

      // Bytes are compared in the order ExifUtils.shortToBytes produces, which is also how getData
      // writes the CRC.
      if (buffer[offset + frameLen - 2] == ExifUtils.shortToBytes(frameCrc)[0]
          && buffer[offset + frameLen - 1] == ExifUtils.shortToBytes(frameCrc)[1]) {
        check.valid = true;
      } else {
        check.skip = frameLen;
      }
    }
    return check;
  }

  /**
   * Example: bytes 0x0C and 0x05 after the start byte give 12 | (0x05 & 0b11) << 8 = 12 | 256 =
   * 268. The upper six bits of the second byte are ignored, so lengths range from 0 to 1023.
   */
  public static int readLength(byte[] buffer, int offset) {
    return (buffer[offset + 1] & 0xFF) | ((buffer[offset + 2] & 0b11) << 8);
  }

  /** CRC-8/SMBUS: polynomial 0x07, initial value 0, no reflection. */
  public static byte crc8(byte[] bytes, int len) {
    int crc = 0;
    for (int i = 0; i < len; i++) {
      // Masking with 0xFF here and after each shift keeps the int register to eight bits, since
      // Java bytes are signed and left shifts grow past bit 7.
      crc ^= bytes[i] & 0xFF;
      for (int bit = 0; bit < 8; bit++) {
        crc = (crc & 0x80) != 0 ? (crc << 1 ^ 0x07) & 0xFF : crc << 1 & 0xFF;
      }
    }
    return (byte) crc;
  }

  /** CRC-16/MODBUS: reflected polynomial 0xA001, initial value 0xFFFF. */
  public static short crc16(byte[] bytes, int len) {
    int crc = 0xFFFF;
    for (int i = 0; i < len; i++) {
      crc ^= bytes[i] & 0xFF;
      for (int bit = 0; bit < 8; bit++) {
        // The register starts at 16 bits and only shifts right unsigned, so it never exceeds
        // 0xFFFF; the cast to short keeps all 16 bits.
        crc = (crc & 1) != 0 ? crc >>> 1 ^ 0xA001 : crc >>> 1;
      }
    }
    return (short) crc;
  }

  /**
   * The query variant sends the single byte 1, while setFirstRowLevel sends 2 followed by the
   * level under the same command ids.
   */
  public void queryFirstRowLevel(boolean rowB) {
    if (rowB) {
      body.setCommandId(CommandCodes.LEVEL_B);
    } else {
      body.setCommandId(CommandCodes.LEVEL_A);
    }
    body.setContent(PayloadBytes.FIRST_ROW_QUERY);
  }

  public void querySecondRowLevel(boolean rowD) {
    if (rowD) {
      body.setCommandId(CommandCodes.LEVEL_D);
    } else {
      body.setCommandId(CommandCodes.LEVEL_C);
    }
    body.setContent(PayloadBytes.SECOND_ROW_QUERY);
  }

  /**
   * Actions 1 and 2 build [action, point]. Action 3 adds a 4-byte little-endian interval, e.g.
   * 1000 becomes E8 03 00 00. Action 4 sends only [4]. Any other action leaves content null, and
   * getData then throws when it reads content.length. point is truncated to its low byte.
   */
  public void setMotionPoints(int action, int point, int interval) {
    byte[] payload = null;
    switch (action) {
    case 1:
      payload = new byte[] { (byte) 1, (byte) point };
      break;
    case 2:
      payload = new byte[] { (byte) 2, (byte) point };
      break;
    case 3:
      payload = new byte[] { (byte) 3, (byte) point, (byte) (interval & 0xFF),
          (byte) (interval >>> 8 & 0xFF), (byte) (interval >>> 16 & 0xFF),
          (byte) (interval >>> 24 & 0xFF) };
      break;
    case 4:
      payload = new byte[] { (byte) 4 };
      break;
    }
    body.setCommandId(CommandCodes.MOTION_POINTS);
    body.setContent(payload);
  }

  /**
   * The point is first converted with ExifUtils.convertPoint against the image size. Only the low
   * 16 bits of each converted coordinate are sent, little-endian, followed by direction truncated
   * to a byte and then the channel.
   */
  public void setTargetPoint(int imageW, int imageH, int targetX, int targetY,
      int direction, byte channel) {
    Point rawPoint = new Point(targetX, targetY);
    Point newPoint = new Point();
    ExifUtils.convertPoint(rawPoint, newPoint, imageW, imageH);

    byte[] content = new byte[] { (byte) (newPoint.x & 0xFF),
        (byte) (newPoint.x >> 8 & 0xFF), (byte) (newPoint.y & 0xFF),
        (byte) (newPoint.y >> 8 & 0xFF), (byte) direction, channel };

    body.setCommandId(CommandCodes.TARGET);
    body.setContent(content);
  }

  public void setHeaderFlags(short flags) {
    header.setFlags(flags);
  }

  /**
   * Returns the stored array itself. For most commands that is a shared PayloadBytes constant, so
   * writing into it changes that constant for every later message.
   */
  public byte[] getContent() {
    return body.content;
  }

  public byte getCommandId() {
    return body.commandId;
  }

  public byte getSubCommand() {
    return body.subCommand;
  }

  /**
   * Kinds 0, 1 and 2 map to PANO_180, PANO_330 and PANO_12. Any other kind leaves content null,
   * which makes getData throw.
   */
  public void setPanoKind(int kind) {
    byte[] payload = null;
    switch (kind) {
    case 0:
      payload = PayloadBytes.PANO_180;
      break;
    case 1:
      payload = PayloadBytes.PANO_330;
      break;
    case 2:
      payload = PayloadBytes.PANO_12;
      break;
    }
    body.setCommandId(CommandCodes.PANO_KIND);
    body.setContent(payload);
  }

  public void setPanTilt(short pan, short tilt) {
    // Both values little-endian
    byte[] payload = new byte[] { (byte) (pan & 0xFF), (byte) (pan >>> 8 & 0xFF),
        (byte) (tilt & 0xFF), (byte) (tilt >>> 8 & 0xFF) };
    body.setCommandId(CommandCodes.JOYSTICK);
    body.setContent(payload);
  }

  public void setSwitches(byte switches) {
    body.setCommandId(CommandCodes.SWITCHES);
    body.setContent(new byte[] { (byte) 2, switches });
  }

  public void setFirstRowLevel(boolean rowB, byte level) {
    if (rowB) {
      body.setCommandId(CommandCodes.LEVEL_B);
    } else {
      body.setCommandId(CommandCodes.LEVEL_A);
    }
    body.setContent(new byte[] { (byte) 2, level });
  }

  /**
   * Also lowers this Message's priority through the base class; no other builder here resets it.
   */
  public void heartbeat() {
    body.setCommandId(CommandCodes.HEARTBEAT);
    body.setContent(PayloadBytes.HEARTBEAT_PAYLOAD);
    setPriority(Priority.PRIORITY_LOW);
  }

  public void startTracking() {
    body.setCommandId(CommandCodes.TRACKER);
    body.setContent(PayloadBytes.TRACKER_ON);
  }

  public void stopTracking() {
    body.setCommandId(CommandCodes.TRACKER);
    body.setContent(PayloadBytes.TRACKER_OFF);
  }

  public void startMotion() {
    body.setCommandId(CommandCodes.MOTION);
    body.setContent(PayloadBytes.MOTION_START);
  }

  public void stopMotion() {
    body.setCommandId(CommandCodes.MOTION);
    body.setContent(PayloadBytes.MOTION_STOP);
  }

  public void startHoming() {
    body.setCommandId(CommandCodes.HOMING);
    body.setContent(PayloadBytes.HOMING_START);
  }

  public void stopHoming() {
    body.setCommandId(CommandCodes.HOMING);
    body.setContent(PayloadBytes.HOMING_STOP);
  }

  public void queryBattery() {
    body.setCommandId(CommandCodes.BATTERY);
    body.setContent(PayloadBytes.BATTERY_QUERY);
  }

  public void stopCalibration() {
    body.setCommandId(CommandCodes.IP_ADDRESS);
    body.setContent(PayloadBytes.CALIBRATE_STOP);
  }

  /**
   * Ignores this instance's state and parses bs into a new Message.
   */
  public Message fromBytes(byte[] bs) {
    return new Message(bs);
  }

  public void setSecondRowLevel(boolean rowD, byte level) {
    if (rowD) {
      body.setCommandId(CommandCodes.LEVEL_D);
    } else {
      body.setCommandId(CommandCodes.LEVEL_C);
    }
    body.setContent(new byte[] { (byte) 2, level });
  }

  public void queryIpAddress() {
    body.setCommandId(CommandCodes.IP_ADDRESS);
    body.setContent(PayloadBytes.IP_ADDRESS_QUERY);
  }

  public void queryMacAddress() {
    body.setCommandId(CommandCodes.MAC_ADDRESS);
    body.setContent(PayloadBytes.MAC_ADDRESS_QUERY);
  }

  public void querySwitches() {
    body.setCommandId(CommandCodes.SWITCHES);
    body.setContent(PayloadBytes.SWITCHES_QUERY);
  }

  public void calibrate() {
    body.setCommandId(CommandCodes.CALIBRATE);
    body.setContent(PayloadBytes.CALIBRATE_PAYLOAD);
  }

  public void startPatrol() {
    body.setCommandId(CommandCodes.PATROL);
    body.setContent(PayloadBytes.PATROL_PAYLOAD);
  }

  /**
   * Unlike the other builders, this also changes subCommand and reserved. Later builders only
   * replace commandId and content, so reusing this Message afterwards keeps subCommand 0 and
   * reserved 3. SILENT_MODE equals MOTION (5), so on a fresh Message these two bytes are what set
   * this apart from startMotion.
   */
  public void enterSilentMode() {
    body.setCommandId(CommandCodes.SILENT_MODE);
    body.setSubCommand((byte) 0);
    body.setReserved((byte) 3);
    body.setContent(new byte[] { (byte) 1 });
  }

  public void setRunning() {
    body.setCommandId(CommandCodes.LED_CONTROL_LOW);
    body.setContent(PayloadBytes.PROGRAM_PAYLOAD);
  }

  public void clearState() {
  }

  public void exitSilentMode() {
    body.setCommandId(CommandCodes.SILENT_MODE);
    body.setSubCommand((byte) 0);
    body.setReserved((byte) 3);
    body.setContent(new byte[] { (byte) 0 });
  }

  /**
   * The array is stored by reference, so changing it after this call changes the bytes getData
   * produces.
   */
  public void setPanoStep(byte[] step) {
    body.setCommandId(CommandCodes.PANO_STEP);
    body.setContent(step);
  }

  /**
   * Must run after a builder has set content. The length counts the whole packet: a heartbeat has
   * 1 content byte, giving 6 + 1 = 7 body bytes and 4 + 7 + 2 = 13 in total. That length is stored
   * in the header before header.toBytes packs it. The CRC-16 covers all bytes except the last two
   * and is also kept in crcBytes.
   */
  @Override
  public byte[] getData() {
    int bodyLen = body.getSize();
    short packetLen = (short) (HEADER_LENGTH + bodyLen + CRC_LENGTH);
    header.setPayloadLength(packetLen);

    byte[] totalBytes = new byte[packetLen];

    byte[] headerBytes = header.toBytes();
    System.arraycopy(headerBytes, 0, totalBytes, 0, headerBytes.length);

    byte[] bodyBytes = body.toBytes();
    System.arraycopy(bodyBytes, 0, totalBytes, headerBytes.length,
        bodyBytes.length);

    short crc = crc16(totalBytes, totalBytes.length - 2);

    crcBytes[0] = ExifUtils.shortToBytes(crc)[0];
    crcBytes[1] = ExifUtils.shortToBytes(crc)[1];

    totalBytes[totalBytes.length - 2] = crcBytes[0];
    totalBytes[totalBytes.length - 1] = crcBytes[1];

    return totalBytes;
  }

  // Packet header: start byte, packed length and flags, CRC8 over the first three bytes
  private class Header {
    private byte startByte = HEADER_START_BYTE;
    /**
     * Rebuilt by packFields on each toBytes call; the byte constructor fills it directly from the
     * received frame.
     */
    private byte[] packedFields = new byte[2];
    private short payloadLength;
    private short flags = 0;
    private byte crc;

    public Header() {
    }

    public Header(byte[] bytes) {
      startByte = bytes[0];
      packedFields[0] = bytes[1];
      packedFields[1] = bytes[2];
      crc = bytes[3];
    }

    /**
     * Uses 1 + 2 = 3 bytes, the same span parseFrame compares against the fourth header byte.
     */
    private void computeCrc() {
      crc = Message.crc8(new byte[] { startByte, packedFields[0],
          packedFields[1] }, 1 + packedFields.length);
    }

    /**
     * Combines payloadLength and flags at BIT_FIELD_POSITIONS into one short, then splits it into
     * two bytes with ExifUtils.shortToBytes.
     */
    private void packFields() {
      BitField<Short> bitfield = new ShortBitField();
      Short[] values = new Short[] { payloadLength, flags };
      bitfield.setValues(values, BIT_FIELD_POSITIONS);
      short result = bitfield.getValue();
      packedFields = new byte[] { ExifUtils.shortToBytes(result)[0],
          ExifUtils.shortToBytes(result)[1] };
    }

    public void setFlags(short value) {
      flags = value;
    }

    public void setPayloadLength(short value) {
      payloadLength = value;
    }

    /**
     * Packing runs before the CRC because the CRC covers the packed bytes; both are recomputed on
     * each call.
     */
    public byte[] toBytes() {
      packFields();
      computeCrc();
      return new byte[] { startByte, packedFields[0], packedFields[1], crc };
    }
  }

  /**
   * Six fixed bytes followed by content. category and subCommand default to 5 and 3, while
   * commandId and content stay unset until a Message builder runs.
   */
  private class Body {
    byte deviceType = 0;
    byte deviceId = 0;
    byte category = DEFAULT_CATEGORY;
    byte reserved = DEFAULT_RESERVED_A;
    byte subCommand = DEFAULT_SUB_COMMAND;
    byte commandId;
    byte[] content;

    public Body() {
    }

    /**
     * Requires at least BODY_HEADER_LENGTH bytes. contentLen is the whole body length, and content
     * receives whatever follows the six fixed bytes, possibly nothing.
     */
    public Body(byte[] bytes) {
      int contentLen = bytes.length;
      deviceType = bytes[0];
      deviceId = bytes[1];
      category = bytes[2];
      reserved = bytes[3];
      subCommand = bytes[4];
      commandId = bytes[5];

      content = new byte[contentLen - (BODY_HEADER_LENGTH)];
      System.arraycopy(bytes, BODY_HEADER_LENGTH, content, 0, contentLen
          - BODY_HEADER_LENGTH);
    }

    public void setDeviceType(byte type) {
      deviceType = type;
    }

    public void setDeviceId(byte id) {
      deviceId = id;
    }

    public void setCategory(byte cat) {
      category = cat;
    }

    public byte[] toBytes() {
      byte[] bytes = new byte[BODY_HEADER_LENGTH + content.length];

      bytes[0] = deviceType;
      bytes[1] = deviceId;
      bytes[2] = category;
      bytes[3] = reserved;
      bytes[4] = subCommand;
      bytes[5] = commandId;

      System.arraycopy(content, 0, bytes, BODY_HEADER_LENGTH, content.length);
      return bytes;
    }

    public void setReserved(byte reserved) {
      this.reserved = reserved;
    }

    /**
     * Must agree with toBytes, since getData sizes the packet from this value.
     */
    public int getSize() {
      return BODY_HEADER_LENGTH + content.length;
    }

    public void setSubCommand(byte subCommand) {
      this.subCommand = subCommand;
    }

    public void setContent(byte[] content) {
      this.content = content;
    }

    public void setCommandId(byte commandId) {
      this.commandId = commandId;
    }
  }
}
