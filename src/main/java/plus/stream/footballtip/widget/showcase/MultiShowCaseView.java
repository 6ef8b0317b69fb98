/*
 * Plays a queue of ShowCaseView tips one after another. Each added view gets this object as its
 * dismiss listener, so dismissing one tip calls showNext, which polls and shows the next view.
 * Once the queue is empty, the done listener fires. showNext must be called once to start the
 * chain.
 */
package plus.stream.footballtip.widget.showcase;

import java.util.LinkedList;

import plus.stream.footballtip.util.Logger;

public class MultiShowCaseView implements ShowCaseListener {

    private OnDoneListener doneListener;
    private LinkedList<ShowCaseView> queue = new LinkedList<>();
    private ShowCaseView currentView;

    @Override
    public void onShowCaseDismissed() {
        showNext();
    }

    public void addShowCase(ShowCaseView showCaseView) {
        showCaseView.setShowCaseViewListener(this);
        queue.add(showCaseView);
    }

    public void setOnDoneListener(OnDoneListener listener) {
        doneListener = listener;
    }

    public void showNext() {

        if (queue.size() > 0) {
            currentView = queue.poll();
            currentView.show();
        } else {
            Logger.log("ShowMultiCaseView","Empty list show case view");
            currentView = null;
            if (doneListener != null) {
                doneListener.onDone();
            }
        }
    }

    public int count(){
        return (queue == null ? 0 : queue.size());
    }

    public void clear(){

        // Removes the tip on screen without a fade, so no dismiss callback runs and the done
        // listener does not fire.
        if(currentView != null){
            currentView.removeImmediately();
        }

        if(queue != null){
            queue.clear();
        }
    }

    public interface OnDoneListener {
        void onDone();
    }

}
