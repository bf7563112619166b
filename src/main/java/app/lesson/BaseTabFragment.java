/*
 * Tab base that shows the host's rating dialog each time the tab becomes visible again.
 */
package app.lesson;

public abstract class BaseTabFragment extends BaseLazyFragment{

    @Override
    public void onUserVisible() {

        super.onUserVisible();

        getHostActivity().showRatingDialog();
    }
}
