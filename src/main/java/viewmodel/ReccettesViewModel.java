package viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * ViewModel de l'onglet « Recettes » du point mensuel (ReccettesFragment), obtenu par ViewModelProviders.of(fragment).get(...)
 * comme dans le modèle Android Studio ; le fragment n'en lit rien.
 */
public class ReccettesViewModel extends ViewModel {

    public ReccettesViewModel() {
    }
}
