package tab;


public abstract class TabNavigatorAdapter {
}
