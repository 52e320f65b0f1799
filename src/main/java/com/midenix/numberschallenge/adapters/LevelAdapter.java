/*
 * Shows one card per level with its number, points and a three-star rating, and starts
 * OperationListActivity with the tapped level. Saved progress comes from the "NumberPreferences"
 * store each time a holder is created: the current level, the comma-separated points of earlier
 * levels and the global KeyNumber. onBindViewHolder uses these fields to split levels already
 * passed, marked with a done icon and their stored points, from the current and later ones, whose
 * points are the running level's. Rows slide in from one side or the other depending on scroll
 * direction.
 */
package com.midenix.numberschallenge.adapters;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenix.numberschallenge.R;
import com.midenix.numberschallenge.activities.OperationListActivity;
import com.midenix.numberschallenge.classes.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.MyViewHolder> {

    /**
     * Level numbers, one per row, indexed by adapter position.
     */
    private List<Integer> levelList;
    /**
     * Points of finished levels, read by adapter position; null when nothing has been saved.
     */
    private List<Integer> listPoints;
    private Context context;
    private int currentLevel;
    private int maxNumberOfLevel;
    private SharedPreferences preferences;
    /**
     * Position of the row bound last, compared with the next position to pick the slide direction.
     */
    private int lastPosition;

    public LevelAdapter(Context context, List<Integer> levelList){
        this.context = context;
        this. levelList = levelList;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull MyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops a running slide so a recycled view does not carry it into its next row.
        holder.itemView.clearAnimation();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_levels, parent, false);

        // All saved progress is reloaded whenever a holder is created, so binds use the values as
        // they were at the latest holder creation.
        preferences = context.getSharedPreferences("NumberPreferences", Context.MODE_PRIVATE);
        listPoints = getListPoints();
        currentLevel = preferences.getInt("Level", 1);
        // Starting at -1 makes the first bound row, position 0, count as moving forward.
        lastPosition = -1;

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        final int levelKey = levelList.get(position);
        holder.levelNumber.setText(context.getString(R.string.level)+ " " + levelKey);

        maxNumberOfLevel = Utils.MaxNumbersOfLevel;
        int points, maxPoints, key_number;

        // Levels below the player's current level are finished and use their saved points.
        if(currentLevel > levelKey){
            points = listPoints.get(position);
            key_number = maxNumberOfLevel;
            // If Utils.MaxNumbersOfLevel were 10, the row at position 2 would get maxPoints 3 * 10
            // * 2 = 60.
            maxPoints = (position+1) * key_number * 2;
            holder.levelNumber.setBackgroundResource(Utils.backgroundLevels(levelKey));
            holder.lock.setImageResource(R.drawable.ic_done_white_24dp);
            holder.lock.setVisibility(View.VISIBLE);

        }else{
            // For the current or a later level, points and progress are those of the level being
            // played.
            points = preferences.getInt("currentLevelPoint", 0);
            key_number = preferences.getInt("KeyNumber", 1);
            // KeyNumber is a global count across levels, so this subtracts the earlier levels'
            // numbers; with 10 per level, KeyNumber 25 at position 2 gives 5.
            key_number = key_number - (maxNumberOfLevel * position);
            holder.levelNumber.setBackgroundResource(Utils.backgroundLevels(levelKey));
            holder.lock.setVisibility(View.INVISIBLE);
            // Continuing that example, (5 - 1) * 3 * 2 = 24, so 1 to 8 points is one star, 9 to 16
            // two and above 16 three.
            maxPoints = ((key_number-1) * (position+1)) * 2;
        }

        //Points labels: the three stars are filled and the points take the operation's colour first,
        // as a recycled holder keeps another row's labels
        holder.levelPoints.setTextColor(holder.levelOperation.getTextColors());
        holder.star1.setImageResource(R.drawable.ic_star_24dp);
        holder.star2.setImageResource(R.drawable.ic_star_24dp);
        holder.star3.setImageResource(R.drawable.ic_star_24dp);
        if(points <= 0) { //no stars
            holder.levelPoints.setTextColor(context.getResources().getColor(R.color.colorOrangeRedStart));
            holder.star1.setImageResource(R.drawable.ic_star_border_white_24dp);
            holder.star2.setImageResource(R.drawable.ic_star_border_white_24dp);
            holder.star3.setImageResource(R.drawable.ic_star_border_white_24dp);
        }
        else if (points <= maxPoints / 3){ //1 star
            holder.star2.setImageResource(R.drawable.ic_star_border_white_24dp);
            holder.star3.setImageResource(R.drawable.ic_star_border_white_24dp);
        }else if(points <= (maxPoints * 2) / 3){ //2 stars
            holder.star3.setImageResource(R.drawable.ic_star_border_white_24dp);
        }


        holder.levelOperation.setText(Utils.lessThanTen(key_number));
        holder.levelPoints.setText(Utils.lessThanTen(points));

        // Moving to a higher position than the last bind slides right to left; moving back slides
        // left to right.
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.right_to_left : R.anim.left_to_right);
        holder.itemView.startAnimation(animation);
        lastPosition = position;

        holder.levelCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Click event for each item
                int position = holder.getAdapterPosition();
                // The position is read when the card is tapped, not captured at bind time, so it
                // follows later changes to the list.
                int level = levelList.get(position);

                Intent intent = new Intent(context, OperationListActivity.class);
                // The new screen grows from the tapped card's bounds.
                ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
                intent.putExtra("level", level);
                context.startActivity(intent, options.toBundle());
            }
        });
    }

    @Override
    public int getItemCount() {
        return  levelList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView levelCardView;
        ConstraintLayout constraintLayout;
        TextView levelNumber, levelPoints, levelOperation, textOperation, textPoint;
        ImageView star1, star2, star3, lock;


        MyViewHolder(View itemView) {
            super(itemView);

            levelCardView = itemView.findViewById(R.id.levelCardView);
            constraintLayout = itemView.findViewById(R.id.row_level);
            levelNumber = itemView.findViewById(R.id.txt_level);
            levelPoints = itemView.findViewById(R.id.txt_points);
            levelOperation = itemView.findViewById(R.id.txt_operation);
            textOperation = itemView.findViewById(R.id.textOperation);
            textPoint = itemView.findViewById(R.id.textPoints);
            star1 = itemView.findViewById(R.id.img_star1);
            star2 = itemView.findViewById(R.id.img_star2);
            star3 = itemView.findViewById(R.id.img_star3);
            lock = itemView.findViewById(R.id.img_lock);

            // This listener does nothing; taps are handled by the card listener set in
            // onBindViewHolder.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

        }

    }
    /**
     * Parses the "LevelsPoints" string, whose comma-separated integers are in row order, into a
     * list.
     */
    private List<Integer> getListPoints(){

        List<Integer> list = new ArrayList<>();
        String savedArray = preferences.getString("LevelsPoints", "");

        if(!savedArray.isEmpty()) {

            StringTokenizer st = new StringTokenizer(savedArray, ",");

            while (st.hasMoreTokens()) {
                // A token that is not an integer makes parseInt throw NumberFormatException.
                list.add(Integer.parseInt(st.nextToken()));
            }
            return list;

        }else{
            // An absent or empty "LevelsPoints" value gives null, not an empty list.
            return null;
        }

    }

}
