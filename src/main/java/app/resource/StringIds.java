/*
 * Sixteen public static resource ids, textA through textP; none is final, so any code may reassign
 * one and every later reader sees the new value.
 */
package app.resource;

/**
 * 资源id
 */
public abstract class StringIds {

    public static int textA = 2131297421;
    public static int textB = 2131297422;
    public static int textC = 2131297423;
    public static int textD = 2131297424;
    public static int textE = 2131297425;
    public static int textF = 2131297426;
    public static int textG = 2131297427;
    public static int textH = 2131297428;
    public static int textI = 2131297429;
    public static int textJ = 2131297431;
    public static int textK = 2131297432;
    public static int textL = 2131297435;
    public static int textM = 2131297436;
    public static int textN = 2131297437;
    public static int textO = 2131297438;
    public static int textP = 2131297439;
}
