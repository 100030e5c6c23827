/*
 * A ViewModel whose constructor sets a text value on a new MutableLiveData without storing it in
 * any field.
 */
package dashboard;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class DashboardLogFragment extends ViewModel {
    public DashboardLogFragment() {
        new MutableLiveData<String>().setValue("This is dashboard fragment");
    }
}
