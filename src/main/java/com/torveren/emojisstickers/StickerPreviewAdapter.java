/*
 * Fills a RecyclerView grid with one square ImageView per entry of the given file array. The
 * inflater, cell size, padding and fallback image are fixed at construction. onCreateViewHolder
 * inflates each cell and forces its size and padding; onBindViewHolder decodes the file at that
 * position straight from its path on every bind. A file that does not decode shows errorResource
 * instead. A null array gives an item count of 0, so an empty grid.
 */
package com.torveren.emojisstickers;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

/**
 * The sticker grid: one square cell per file of the pack folder.
 */
public class StickerPreviewAdapter extends RecyclerView.Adapter<StickerPreviewAdapter.StickerPreviewViewHolder> {
    private final LayoutInflater layoutInflater;
    private final int errorResource;
    private final int cellSize;
    private final int cellPadding;
    /**
     * May be null; getItemCount then reports 0, so RecyclerView never binds a position and the
     * array is never indexed.
     */
    private final File[] files;

    public StickerPreviewAdapter(LayoutInflater layoutInflater, int errorResource, int cellSize, int cellPadding, File[] files) {
        this.layoutInflater = layoutInflater;
        this.errorResource = errorResource;
        this.cellSize = cellSize;
        this.cellPadding = cellPadding;
        this.files = files;
    }

    @NonNull
    @Override
    public StickerPreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast requires the root of sticker_preview_item to be an ImageView; attachToRoot
        // false leaves adding the cell to the RecyclerView.
        ImageView stickerPreview = (ImageView) layoutInflater.inflate(R.layout.sticker_preview_item, parent, false);
        // Writing both sizes onto the inflated params makes every cell a cellSize square, whatever
        // the layout file declares.
        stickerPreview.getLayoutParams().width = cellSize;
        stickerPreview.getLayoutParams().height = cellSize;
        stickerPreview.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
        return new StickerPreviewViewHolder(stickerPreview);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerPreviewViewHolder holder, int position) {
        // createFromPath gives null for a file that is not a decodable image, such as an empty
        // broken.png, and this is checked again on each bind.
        Drawable sticker = Drawable.createFromPath(files[position].getPath());
        if (sticker == null) {
            holder.stickerPreview.setImageResource(errorResource);
        } else {
            holder.stickerPreview.setImageDrawable(sticker);
        }
    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.length;
    }

    static class StickerPreviewViewHolder extends RecyclerView.ViewHolder {
        final ImageView stickerPreview;

        StickerPreviewViewHolder(ImageView stickerPreview) {
            super(stickerPreview);
            this.stickerPreview = stickerPreview;
        }
    }
}
