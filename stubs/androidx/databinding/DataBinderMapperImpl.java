// Stand-in for the class the data-binding compiler generates (no annotation processing runs in this build): it knows only the layouts whose binding classes are in the build (report_view); for the others DataBindingUtil binds nothing and the screens bind their views by id.
package androidx.databinding;

import android.view.View;

public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == com.beltadex.ant.R.layout.report_view) {
            return new com.beltadex.ant.databinding.ReportViewBindingImpl(bindingComponent, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
