/*
 * Binds a list of NewFood items to cards in a RecyclerView: each card gets its title and
 * description text and an image loaded by Glide. The list is kept by reference, so changes to it
 * need an adapter notification from whoever makes them.
 */
package seltavio.seltavio.data;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import seltavio.seltavio.R;
import seltavio.seltavio.component.ResizableImageView;

public class AdapterNewFood extends RecyclerView.Adapter<AdapterNewFood.NewfoodViewHolder> {

    private Context mContext;
    private List<NewFood> newFoodList;

    /**
     * Caches the image, title and description views of one card, so binding avoids repeated
     * lookups.
     */
    public class NewfoodViewHolder extends RecyclerView.ViewHolder {
        public TextView title, description;
        public ResizableImageView image;

        public NewfoodViewHolder(View view) {
            super(view);
            image = (ResizableImageView) view.findViewById(R.id.newfoodImage);
            title = (TextView) view.findViewById(R.id.newfoodTitle);
            description = (TextView) view.findViewById(R.id.newfoodDescription);
        }
    }

    /**
     * Leaves the context and the list null; only the two-argument constructor sets them.
     */
    public AdapterNewFood(){}

    public AdapterNewFood(Context mContext, List<NewFood> newFoodList) {
        this.mContext = mContext;
        this.newFoodList = newFoodList;
    }

    @Override
    public NewfoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.newfood_card, parent, false);

        return new NewfoodViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NewfoodViewHolder holder, int position) {
        NewFood newfood = newFoodList.get(position);
        holder.title.setText(newfood.getTitle());
        holder.description.setText(newfood.getDescription());

        // Cancels any load still pending for this recycled view, so an earlier item's image cannot
        // land on it; no_image is shown while loading and on failure.
        Glide.clear(holder.image);
        Glide.with(mContext)
                .load(newfood.getImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return newFoodList.size();
    }
}
