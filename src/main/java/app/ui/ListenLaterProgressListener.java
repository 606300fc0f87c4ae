/*
 * The animated value is read as an Integer because the fragment builds its animator with
 * ValueAnimator.ofInt. The exact check for 100 matches that animator's end value, so the
 * fragment's buttons are redrawn once, when the animation reaches its last frame.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.widget.ProgressBar;

/*
 * Advances the listen later progress bar and refreshes the buttons once it is full.
 */
public final class ListenLaterProgressListener implements ValueAnimator.AnimatorUpdateListener 
{
    public final EpisodePreviewFragment fragment;
    public final ProgressBar progressBar;
        
    public ListenLaterProgressListener(EpisodePreviewFragment newFragment, ProgressBar progressBar)
    {
        fragment = newFragment;
        this.progressBar = progressBar;
    }
    
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator)
    {    	
		int newProgress = (Integer)valueAnimator.getAnimatedValue();
        progressBar.setProgress(newProgress);
        if (newProgress == 100)
        {
        	fragment.updateButtons2();
        }
    }
}
