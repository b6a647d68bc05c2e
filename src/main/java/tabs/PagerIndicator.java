package tabs;


public interface PagerIndicator {
}
