package viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * ViewModel de l'onglet « Historique » des avances / reliquats (HomeFragment), obtenu par ViewModelProviders.of(fragment).get(...)
 * comme dans le modèle Android Studio ; le fragment n'en lit rien.
 */
public class HistoriqueViewModel extends ViewModel {

    public HistoriqueViewModel() {
    }
}
