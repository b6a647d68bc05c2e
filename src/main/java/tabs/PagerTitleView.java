package tabs;


public interface PagerTitleView {
}
