package viewanchor;


public class ViewAnchorHighlight {
}
