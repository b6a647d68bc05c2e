package app.pager;


public class DepthTransformer {
}
