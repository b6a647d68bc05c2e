package tabs;


public abstract class NavigatorAdapter {
}
