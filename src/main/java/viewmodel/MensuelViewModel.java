package viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * ViewModel de l'onglet « Global » du point mensuel (GlobalFragment), obtenu par ViewModelProviders.of(fragment).get(...)
 * comme dans le modèle Android Studio ; le fragment n'en lit rien.
 */
public class MensuelViewModel extends ViewModel {

    public MensuelViewModel() {
    }
}
