package viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * ViewModel de l'onglet « Dépenses » du point mensuel (DepensesFragment), obtenu par ViewModelProviders.of(fragment).get(...)
 * comme dans le modèle Android Studio ; le fragment n'en lit rien.
 */
public class ReportViewModel extends ViewModel {

    public ReportViewModel() {
    }
}
