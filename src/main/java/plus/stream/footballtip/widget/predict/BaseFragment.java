/*
 * Base for the prediction screens: subclasses supply a layout id and a setup step. onCreateView
 * inflates that layout, and initView runs from onViewCreated once rootView holds the created view.
 */
package plus.stream.footballtip.widget.predict;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    protected View rootView;

    abstract int getLayoutId();

    abstract void initView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(getLayoutId(), container, false);
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        this.initView();
    }
}
