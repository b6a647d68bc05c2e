package app.pager;


public class SlideTransformer {
}
