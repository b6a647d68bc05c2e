package app.pager;


public class PageScroller {
}
