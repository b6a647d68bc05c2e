package viewanchor;


public class ViewAnchor {
}
