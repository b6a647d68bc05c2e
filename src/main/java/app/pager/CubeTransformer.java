package app.pager;


public class CubeTransformer {
}
