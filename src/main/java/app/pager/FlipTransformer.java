package app.pager;


public class FlipTransformer {
}
