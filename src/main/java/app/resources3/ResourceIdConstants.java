/*
 * Holds a table of public static int values grouped by letter. Each letter from a to z and from A
 * to Z has a base field plus fields suffixed 0, 1 and 2, and the lower-case letters a to h also
 * have a field suffixed 3. Nothing here computes anything: the static initializer sets the values
 * when the class is first used, and callers read them by class name. The fields are not final, so
 * any code can reassign them, and every later read sees the new value.
 */
package app.resources3;

/**
 * Declared abstract with only static members, so it is not instantiated directly and every access
 * goes through the class, for example ResourceIdConstants.resIdLowD. No two fields here share a
 * value, and none matches the three values in ExtraResourceIds, so each value identifies exactly
 * one field.
 */
public abstract class ResourceIdConstants {
    /**
     * The first three base values stand apart from the rest. 2131820577, 2131820590 and 2131820618
     * are not consecutive, and all of them lie below the unbroken run that begins at resIdLowD.
     */
    public static int resIdLowA = 2131820577;
    /**
     * The 0 group runs one apart in declaration order across all 52 letters, from 2131821247 here
     * to 2131821298 at resIdCapZ0.
     */
    public static int resIdLowA0 = 2131821247;
    /**
     * The 1 group begins one past resIdCapZ0, at 2131821299, so the 0 and 1 groups meet without a
     * gap.
     */
    public static int resIdLowA1 = 2131821299;
    /**
     * Each 2 value sits 52 above its 1 partner. For example, 2131821299 plus 52 gives 2131821351,
     * because the 1 group spans exactly 52 letters.
     */
    public static int resIdLowA2 = 2131821351;
    /**
     * The 3 group starts one past resIdCapZ2 (2131821402), with a, b and c taking 2131821403 to
     * 2131821405 in order.
     */
    public static int resIdLowA3 = 2131821403;
    public static int resIdLowB = 2131820590;
    public static int resIdLowB0 = 2131821248;
    public static int resIdLowB1 = 2131821300;
    public static int resIdLowB2 = 2131821352;
    public static int resIdLowB3 = 2131821404;
    public static int resIdLowC = 2131820618;
    public static int resIdLowC0 = 2131821249;
    public static int resIdLowC1 = 2131821301;
    public static int resIdLowC2 = 2131821353;
    public static int resIdLowC3 = 2131821405;
    /**
     * From here the base values are consecutive. The letters d at 2131821198 to z at 2131821220
     * make 23 values, and the capitals continue straight on at 2131821221.
     */
    public static int resIdLowD = 2131821198;
    public static int resIdLowD0 = 2131821250;
    public static int resIdLowD1 = 2131821302;
    public static int resIdLowD2 = 2131821354;
    /**
     * From d onward the 3 values skip: 2131821413 here, 2131821415 for e, 2131821423 for f, then
     * 2131821429 and 2131821430 for g and h. They are therefore not a fixed offset from the 2
     * group; d is 59 above its 2 value, and e is 60 above.
     */
    public static int resIdLowD3 = 2131821413;
    public static int resIdLowE = 2131821199;
    public static int resIdLowE0 = 2131821251;
    public static int resIdLowE1 = 2131821303;
    public static int resIdLowE2 = 2131821355;
    public static int resIdLowE3 = 2131821415;
    public static int resIdLowF = 2131821200;
    public static int resIdLowF0 = 2131821252;
    public static int resIdLowF1 = 2131821304;
    public static int resIdLowF2 = 2131821356;
    public static int resIdLowF3 = 2131821423;
    public static int resIdLowG = 2131821201;
    public static int resIdLowG0 = 2131821253;
    public static int resIdLowG1 = 2131821305;
    public static int resIdLowG2 = 2131821357;
    public static int resIdLowG3 = 2131821429;
    public static int resIdLowH = 2131821202;
    public static int resIdLowH0 = 2131821254;
    public static int resIdLowH1 = 2131821306;
    public static int resIdLowH2 = 2131821358;
    public static int resIdLowH3 = 2131821430;
    /**
     * resIdLowH3 is the last field with the 3 suffix. From i onward each letter has only the base,
     * 0, 1 and 2 fields, so a reference to a name such as resIdLowI3 fails to compile.
     */
    public static int resIdLowI = 2131821203;
    public static int resIdLowI0 = 2131821255;
    public static int resIdLowI1 = 2131821307;
    public static int resIdLowI2 = 2131821359;
    /**
     * Each of these four fields is one greater than the same field of the letter before. For
     * example, the base values for i and j are 2131821203 and 2131821204.
     */
    public static int resIdLowJ = 2131821204;
    public static int resIdLowJ0 = 2131821256;
    public static int resIdLowJ1 = 2131821308;
    public static int resIdLowJ2 = 2131821360;
    public static int resIdLowK = 2131821205;
    public static int resIdLowK0 = 2131821257;
    public static int resIdLowK1 = 2131821309;
    public static int resIdLowK2 = 2131821361;
    public static int resIdLowL = 2131821206;
    public static int resIdLowL0 = 2131821258;
    public static int resIdLowL1 = 2131821310;
    public static int resIdLowL2 = 2131821362;
    public static int resIdLowM = 2131821207;
    public static int resIdLowM0 = 2131821259;
    public static int resIdLowM1 = 2131821311;
    public static int resIdLowM2 = 2131821363;
    public static int resIdLowN = 2131821208;
    public static int resIdLowN0 = 2131821260;
    public static int resIdLowN1 = 2131821312;
    public static int resIdLowN2 = 2131821364;
    public static int resIdLowO = 2131821209;
    public static int resIdLowO0 = 2131821261;
    public static int resIdLowO1 = 2131821313;
    public static int resIdLowO2 = 2131821365;
    public static int resIdLowP = 2131821210;
    public static int resIdLowP0 = 2131821262;
    public static int resIdLowP1 = 2131821314;
    public static int resIdLowP2 = 2131821366;
    public static int resIdLowQ = 2131821211;
    public static int resIdLowQ0 = 2131821263;
    public static int resIdLowQ1 = 2131821315;
    public static int resIdLowQ2 = 2131821367;
    public static int resIdLowR = 2131821212;
    public static int resIdLowR0 = 2131821264;
    public static int resIdLowR1 = 2131821316;
    public static int resIdLowR2 = 2131821368;
    public static int resIdLowS = 2131821213;
    public static int resIdLowS0 = 2131821265;
    public static int resIdLowS1 = 2131821317;
    public static int resIdLowS2 = 2131821369;
    public static int resIdLowT = 2131821214;
    public static int resIdLowT0 = 2131821266;
    public static int resIdLowT1 = 2131821318;
    public static int resIdLowT2 = 2131821370;
    public static int resIdLowU = 2131821215;
    public static int resIdLowU0 = 2131821267;
    public static int resIdLowU1 = 2131821319;
    public static int resIdLowU2 = 2131821371;
    public static int resIdLowV = 2131821216;
    public static int resIdLowV0 = 2131821268;
    public static int resIdLowV1 = 2131821320;
    public static int resIdLowV2 = 2131821372;
    public static int resIdLowW = 2131821217;
    public static int resIdLowW0 = 2131821269;
    public static int resIdLowW1 = 2131821321;
    public static int resIdLowW2 = 2131821373;
    public static int resIdLowX = 2131821218;
    public static int resIdLowX0 = 2131821270;
    public static int resIdLowX1 = 2131821322;
    public static int resIdLowX2 = 2131821374;
    public static int resIdLowY = 2131821219;
    public static int resIdLowY0 = 2131821271;
    public static int resIdLowY1 = 2131821323;
    public static int resIdLowY2 = 2131821375;
    /**
     * z closes the lower-case block. Its values 2131821220, 2131821272, 2131821324 and 2131821376
     * are each one below the matching value for capital A.
     */
    public static int resIdLowZ = 2131821220;
    public static int resIdLowZ0 = 2131821272;
    public static int resIdLowZ1 = 2131821324;
    public static int resIdLowZ2 = 2131821376;
    /**
     * The capitals repeat the lower-case layout with the same four suffixes. The base value for
     * the k-th capital letter, counting from 1, is 2131821220 plus k, so A gives 2131821221 and Z
     * gives 2131821246.
     */
    public static int resIdCapA = 2131821221;
    public static int resIdCapA0 = 2131821273;
    public static int resIdCapA1 = 2131821325;
    public static int resIdCapA2 = 2131821377;
    public static int resIdCapB = 2131821222;
    public static int resIdCapB0 = 2131821274;
    public static int resIdCapB1 = 2131821326;
    public static int resIdCapB2 = 2131821378;
    public static int resIdCapC = 2131821223;
    public static int resIdCapC0 = 2131821275;
    public static int resIdCapC1 = 2131821327;
    public static int resIdCapC2 = 2131821379;
    public static int resIdCapD = 2131821224;
    public static int resIdCapD0 = 2131821276;
    public static int resIdCapD1 = 2131821328;
    public static int resIdCapD2 = 2131821380;
    public static int resIdCapE = 2131821225;
    public static int resIdCapE0 = 2131821277;
    public static int resIdCapE1 = 2131821329;
    public static int resIdCapE2 = 2131821381;
    public static int resIdCapF = 2131821226;
    public static int resIdCapF0 = 2131821278;
    public static int resIdCapF1 = 2131821330;
    public static int resIdCapF2 = 2131821382;
    public static int resIdCapG = 2131821227;
    public static int resIdCapG0 = 2131821279;
    public static int resIdCapG1 = 2131821331;
    public static int resIdCapG2 = 2131821383;
    public static int resIdCapH = 2131821228;
    public static int resIdCapH0 = 2131821280;
    public static int resIdCapH1 = 2131821332;
    public static int resIdCapH2 = 2131821384;
    public static int resIdCapI = 2131821229;
    public static int resIdCapI0 = 2131821281;
    public static int resIdCapI1 = 2131821333;
    public static int resIdCapI2 = 2131821385;
    public static int resIdCapJ = 2131821230;
    public static int resIdCapJ0 = 2131821282;
    public static int resIdCapJ1 = 2131821334;
    public static int resIdCapJ2 = 2131821386;
    public static int resIdCapK = 2131821231;
    public static int resIdCapK0 = 2131821283;
    public static int resIdCapK1 = 2131821335;
    public static int resIdCapK2 = 2131821387;
    public static int resIdCapL = 2131821232;
    public static int resIdCapL0 = 2131821284;
    public static int resIdCapL1 = 2131821336;
    public static int resIdCapL2 = 2131821388;
    public static int resIdCapM = 2131821233;
    public static int resIdCapM0 = 2131821285;
    public static int resIdCapM1 = 2131821337;
    public static int resIdCapM2 = 2131821389;
    public static int resIdCapN = 2131821234;
    public static int resIdCapN0 = 2131821286;
    public static int resIdCapN1 = 2131821338;
    public static int resIdCapN2 = 2131821390;
    public static int resIdCapO = 2131821235;
    public static int resIdCapO0 = 2131821287;
    public static int resIdCapO1 = 2131821339;
    public static int resIdCapO2 = 2131821391;
    public static int resIdCapP = 2131821236;
    public static int resIdCapP0 = 2131821288;
    public static int resIdCapP1 = 2131821340;
    public static int resIdCapP2 = 2131821392;
    public static int resIdCapQ = 2131821237;
    public static int resIdCapQ0 = 2131821289;
    public static int resIdCapQ1 = 2131821341;
    public static int resIdCapQ2 = 2131821393;
    public static int resIdCapR = 2131821238;
    public static int resIdCapR0 = 2131821290;
    public static int resIdCapR1 = 2131821342;
    public static int resIdCapR2 = 2131821394;
    public static int resIdCapS = 2131821239;
    public static int resIdCapS0 = 2131821291;
    public static int resIdCapS1 = 2131821343;
    public static int resIdCapS2 = 2131821395;
    public static int resIdCapT = 2131821240;
    public static int resIdCapT0 = 2131821292;
    public static int resIdCapT1 = 2131821344;
    public static int resIdCapT2 = 2131821396;
    public static int resIdCapU = 2131821241;
    public static int resIdCapU0 = 2131821293;
    public static int resIdCapU1 = 2131821345;
    public static int resIdCapU2 = 2131821397;
    public static int resIdCapV = 2131821242;
    public static int resIdCapV0 = 2131821294;
    public static int resIdCapV1 = 2131821346;
    public static int resIdCapV2 = 2131821398;
    public static int resIdCapW = 2131821243;
    public static int resIdCapW0 = 2131821295;
    public static int resIdCapW1 = 2131821347;
    public static int resIdCapW2 = 2131821399;
    public static int resIdCapX = 2131821244;
    public static int resIdCapX0 = 2131821296;
    public static int resIdCapX1 = 2131821348;
    public static int resIdCapX2 = 2131821400;
    public static int resIdCapY = 2131821245;
    public static int resIdCapY0 = 2131821297;
    public static int resIdCapY1 = 2131821349;
    public static int resIdCapY2 = 2131821401;
    /**
     * resIdCapZ at 2131821246 is the top of the base run, and resIdLowA0 resumes one above it at
     * 2131821247. The base values from d onward and the 0 values therefore form one unbroken
     * sequence.
     */
    public static int resIdCapZ = 2131821246;
    public static int resIdCapZ0 = 2131821298;
    public static int resIdCapZ1 = 2131821350;
    /**
     * resIdCapZ2 at 2131821402 is the largest value in the 2 group and the last field declared.
     * These fields are not compile-time constants, so none of them can serve as a case label in a
     * switch statement.
     */
    public static int resIdCapZ2 = 2131821402;
}
