package app.select;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SelectableAdapter extends RecyclerView.Adapter {
}
