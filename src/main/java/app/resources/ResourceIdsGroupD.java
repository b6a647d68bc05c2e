/*
 * Holds a table of public static int fields, one per name. Each value is the decimal form of the
 * hexadecimal digits after "res" in its name. For example, res7F100022 is 0x7F100022, which is
 * 2131755008 plus 0x22 (34), giving 2131755042. All values share the upper half 0x7F10, so they
 * run from 2131755008 to 2131755202 and differ only in the low byte. Callers read them through the
 * class name, with no instance needed.
 */
package app.resources;

/**
 * Abstract with no abstract members, so it cannot be constructed directly, and its fields need no
 * instance because all are static.
 */
public abstract class ResourceIdsGroupD
{
  /**
   * The fields are not final, so none is a compile-time constant: they cannot serve as switch case
   * labels or annotation values, and any code may reassign them at runtime, after which every
   * reader sees the new value.
   */
  public static int res7F100022 = 2131755042;
  /**
   * Declarations interleave ascending runs of low bytes rather than listing values in order: this
   * line starts the 0x56 run between the 0x22 run above and the 0x90 run below, and each following
   * group takes the next value of each run.
   */
  public static int res7F100056 = 2131755094;
  /**
   * 0x90 is 144, so this value is 2131755008 plus 144, or 2131755152; the 0x90 run climbs from
   * here to 0xC2.
   */
  public static int res7F100090 = 2131755152;
  public static int res7F100023 = 2131755043;
  public static int res7F100058 = 2131755096;
  public static int res7F100091 = 2131755153;
  public static int res7F100024 = 2131755044;
  /**
   * Steps within a run are not always one: 0x5A follows 0x58 here, so a field's place in the
   * source says nothing exact about its value.
   */
  public static int res7F10005A = 2131755098;
  public static int res7F100092 = 2131755154;
  public static int res7F100025 = 2131755045;
  public static int res7F10005B = 2131755099;
  public static int res7F100093 = 2131755155;
  public static int res7F100026 = 2131755046;
  public static int res7F10005C = 2131755100;
  public static int res7F100094 = 2131755156;
  public static int res7F100027 = 2131755047;
  public static int res7F10005D = 2131755101;
  public static int res7F100095 = 2131755157;
  public static int res7F100028 = 2131755048;
  public static int res7F10005E = 2131755102;
  public static int res7F100096 = 2131755158;
  public static int res7F100029 = 2131755049;
  public static int res7F10005F = 2131755103;
  public static int res7F100097 = 2131755159;
  public static int res7F10002A = 2131755050;
  public static int res7F100060 = 2131755104;
  public static int res7F100098 = 2131755160;
  public static int res7F10002B = 2131755051;
  public static int res7F100061 = 2131755105;
  public static int res7F100099 = 2131755161;
  public static int res7F10002C = 2131755052;
  public static int res7F100062 = 2131755106;
  public static int res7F10009A = 2131755162;
  public static int res7F10002D = 2131755053;
  public static int res7F100063 = 2131755107;
  /**
   * 0x9C follows 0x9A, another step of two in the 0x90 run; 0x9C is 156, so the value is
   * 2131755164.
   */
  public static int res7F10009C = 2131755164;
  public static int res7F10002E = 2131755054;
  public static int res7F100064 = 2131755108;
  public static int res7F10009D = 2131755165;
  public static int res7F10002F = 2131755055;
  public static int res7F100065 = 2131755109;
  public static int res7F10009E = 2131755166;
  /**
   * Any value can be checked against its name by adding the low byte to 2131755008: 0x30 is 48,
   * giving 2131755056.
   */
  public static int res7F100030 = 2131755056;
  public static int res7F100066 = 2131755110;
  public static int res7F10009F = 2131755167;
  public static int res7F100031 = 2131755057;
  public static int res7F100067 = 2131755111;
  public static int res7F1000A0 = 2131755168;
  public static int res7F100032 = 2131755058;
  public static int res7F100068 = 2131755112;
  public static int res7F1000A1 = 2131755169;
  public static int res7F100033 = 2131755059;
  public static int res7F100069 = 2131755113;
  public static int res7F1000A2 = 2131755170;
  public static int res7F100034 = 2131755060;
  public static int res7F10006A = 2131755114;
  public static int res7F1000A3 = 2131755171;
  public static int res7F100035 = 2131755061;
  public static int res7F10006B = 2131755115;
  public static int res7F1000A4 = 2131755172;
  public static int res7F100036 = 2131755062;
  public static int res7F10006C = 2131755116;
  public static int res7F1000A5 = 2131755173;
  public static int res7F100037 = 2131755063;
  /**
   * 0x6E follows 0x6C in the 0x56 run; 2131755008 plus 110 gives 2131755118.
   */
  public static int res7F10006E = 2131755118;
  public static int res7F1000A6 = 2131755174;
  public static int res7F100038 = 2131755064;
  public static int res7F10006F = 2131755119;
  public static int res7F1000A7 = 2131755175;
  public static int res7F100039 = 2131755065;
  public static int res7F100070 = 2131755120;
  public static int res7F1000A8 = 2131755176;
  public static int res7F10003A = 2131755066;
  public static int res7F100071 = 2131755121;
  public static int res7F1000A9 = 2131755177;
  public static int res7F10003B = 2131755067;
  public static int res7F100072 = 2131755122;
  public static int res7F1000AA = 2131755178;
  /**
   * A fourth run, from 0x00, joins here, so from this line each group holds four fields, one per
   * run; 0x7F100000 is exactly 2131755008, the lowest value in the class.
   */
  public static int res7F100000 = 2131755008;
  public static int res7F10003C = 2131755068;
  public static int res7F100073 = 2131755123;
  public static int res7F1000AB = 2131755179;
  public static int res7F100001 = 2131755009;
  public static int res7F10003D = 2131755069;
  public static int res7F100074 = 2131755124;
  public static int res7F1000AC = 2131755180;
  public static int res7F100002 = 2131755010;
  public static int res7F10003E = 2131755070;
  public static int res7F100075 = 2131755125;
  public static int res7F1000AD = 2131755181;
  public static int res7F100003 = 2131755011;
  public static int res7F10003F = 2131755071;
  public static int res7F100076 = 2131755126;
  public static int res7F1000AE = 2131755182;
  public static int res7F100004 = 2131755012;
  public static int res7F100040 = 2131755072;
  public static int res7F100077 = 2131755127;
  public static int res7F1000AF = 2131755183;
  public static int res7F100005 = 2131755013;
  public static int res7F100041 = 2131755073;
  public static int res7F100078 = 2131755128;
  public static int res7F1000B0 = 2131755184;
  public static int res7F100006 = 2131755014;
  public static int res7F100042 = 2131755074;
  public static int res7F100079 = 2131755129;
  public static int res7F1000B1 = 2131755185;
  public static int res7F100007 = 2131755015;
  public static int res7F100043 = 2131755075;
  public static int res7F10007A = 2131755130;
  public static int res7F1000B2 = 2131755186;
  public static int res7F100008 = 2131755016;
  public static int res7F100044 = 2131755076;
  public static int res7F10007B = 2131755131;
  /**
   * 0xB5 follows 0xB2 in the 0x90 run; adding 181 to the base gives 2131755189.
   */
  public static int res7F1000B5 = 2131755189;
  public static int res7F100009 = 2131755017;
  public static int res7F100045 = 2131755077;
  public static int res7F10007C = 2131755132;
  public static int res7F1000B6 = 2131755190;
  public static int res7F10000A = 2131755018;
  public static int res7F100046 = 2131755078;
  /**
   * The 0x56 run jumps from 0x7C to 0x80 here; 0x80 is 128, giving 2131755136.
   */
  public static int res7F100080 = 2131755136;
  public static int res7F1000B7 = 2131755191;
  public static int res7F10000B = 2131755019;
  public static int res7F100047 = 2131755079;
  public static int res7F100081 = 2131755137;
  public static int res7F1000B8 = 2131755192;
  public static int res7F10000C = 2131755020;
  public static int res7F100048 = 2131755080;
  public static int res7F100082 = 2131755138;
  public static int res7F1000B9 = 2131755193;
  public static int res7F10000D = 2131755021;
  public static int res7F100049 = 2131755081;
  public static int res7F100083 = 2131755139;
  public static int res7F1000BA = 2131755194;
  /**
   * 0x0F follows 0x0D in the 0x00 run, giving 2131755008 plus 15, or 2131755023.
   */
  public static int res7F10000F = 2131755023;
  public static int res7F10004A = 2131755082;
  public static int res7F100084 = 2131755140;
  public static int res7F1000BB = 2131755195;
  public static int res7F100010 = 2131755024;
  public static int res7F10004B = 2131755083;
  public static int res7F100085 = 2131755141;
  public static int res7F1000BC = 2131755196;
  public static int res7F100011 = 2131755025;
  public static int res7F10004C = 2131755084;
  public static int res7F100086 = 2131755142;
  public static int res7F1000BD = 2131755197;
  public static int res7F100012 = 2131755026;
  public static int res7F10004D = 2131755085;
  public static int res7F100087 = 2131755143;
  public static int res7F1000BE = 2131755198;
  public static int res7F100013 = 2131755027;
  public static int res7F10004E = 2131755086;
  public static int res7F100088 = 2131755144;
  public static int res7F1000BF = 2131755199;
  public static int res7F100014 = 2131755028;
  public static int res7F10004F = 2131755087;
  public static int res7F100089 = 2131755145;
  public static int res7F1000C0 = 2131755200;
  public static int res7F100015 = 2131755029;
  public static int res7F100050 = 2131755088;
  public static int res7F10008A = 2131755146;
  public static int res7F1000C1 = 2131755201;
  public static int res7F100016 = 2131755030;
  public static int res7F100051 = 2131755089;
  public static int res7F10008B = 2131755147;
  /**
   * 0x7F1000C2, equal to 2131755202, is the highest value and ends the 0x90 run, so the groups
   * shrink back to three fields after it.
   */
  public static int res7F1000C2 = 2131755202;
  public static int res7F100017 = 2131755031;
  public static int res7F100052 = 2131755090;
  public static int res7F10008C = 2131755148;
  /**
   * The 0x00 run skips from 0x17 to 0x1E here and ends at 0x21 two groups later, just below the
   * 0x22 that opens the declarations.
   */
  public static int res7F10001E = 2131755038;
  public static int res7F100053 = 2131755091;
  public static int res7F10008D = 2131755149;
  public static int res7F100020 = 2131755040;
  public static int res7F100054 = 2131755092;
  public static int res7F10008E = 2131755150;
  public static int res7F100021 = 2131755041;
  public static int res7F100055 = 2131755093;
  /**
   * 0x8F closes the 0x56 run one below 0x90, so the four runs cover 0x00 to 0xC2 without
   * overlapping, and every value in the class is distinct.
   */
  public static int res7F10008F = 2131755151;
}
