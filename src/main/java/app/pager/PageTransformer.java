package app.pager;


public class PageTransformer {
}
