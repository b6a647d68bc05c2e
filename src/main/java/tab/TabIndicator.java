package tab;


public interface TabIndicator {
}
