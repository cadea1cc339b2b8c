package fentaro;

/// Byte-valued kind tag with one shared
/// instance per tag value.
public final class TypeCode {
  /// Unset marker (`-1`).
  public static final byte UNSET = (byte) 0xFF;

  /// Tag value `0`.
  public static final byte ZERO = (byte) 0x00;

  /// Tag value `1`.
  public static final byte ONE = (byte) 0x01;

  /// Tag value `4`.
  public static final byte FOUR = (byte) 0x04;

  /// Tag value `6`.
  public static final byte SIX = (byte) 0x06;

  /// Tag value `5`.
  public static final byte FIVE = (byte) 0x05;

  /// Kind singleton for [#UNSET].
  public static final TypeCode UNSET_KIND =
      new TypeCode(UNSET);

  /// Kind singleton for [#ZERO].
  static final TypeCode ZERO_KIND =
      new TypeCode(ZERO);

  /// Kind singleton for [#ONE].
  static final TypeCode ONE_KIND =
      new TypeCode(ONE);

  /// Kind singleton for [#FOUR].
  static final TypeCode FOUR_KIND =
      new TypeCode(FOUR);

  /// Kind singleton for [#SIX].
  static final TypeCode SIX_KIND =
      new TypeCode(SIX);

  /// Kind singleton for [#FIVE].
  static final TypeCode FIVE_KIND =
      new TypeCode(FIVE);

  /// Backing byte.
  final byte code;

  /// Constructs an instance wrapping
  /// the tag byte.
  private TypeCode(byte code) {
    // The constructor is private and only the six static fields call it, so there is one instance
    // per tag and kinds compare by reference.
    this.code = code;
  }

  /// Returns the underlying tag byte.
  private byte getCode() {
    // The tag is a signed byte, so UNSET reads back as -1; package code reads the code field
    // directly.
    return this.code;
  }
}
