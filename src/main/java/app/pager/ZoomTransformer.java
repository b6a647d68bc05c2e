package app.pager;


public class ZoomTransformer {
}
