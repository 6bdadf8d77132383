/*
 * Wizard step that shows a title, a text log that starts with the message, and a looping logo
 * animation. onCreateView builds the view and keeps logView and logoAnimation; onResume starts the
 * animation and onStop stops it, so the view must exist before the step resumes. It reports itself
 * as never complete and saves or restores nothing.
 */
package app.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ar.com.torrirel.g100wizard.R;

import app.g100.ui.WizardStep;

/**
 * Paso de espera que muestra un título, un registro de texto y un logo animado.
 *
 */
public final class WaitStep extends WizardStep {
    
    public final String title, message;
    /**
     * Set only in onCreateView; null before the view exists.
     */
    public EditText logView; //Cuadro de texto del registro.
    /**
     * Taken from the logo view's background; onResume starts it and onStop stops it.
     */
    public AnimationDrawable logoAnimation;

    /**
     * @param title Título de este paso.
     * @param message Aparecerá como primera línea del registro.
     */
    public WaitStep(String title, String message) {
        super("fragmentEspera");
        this.title = title;
        this.message = message;
    }

    /**
     * Zero ids, null texts and false visibility: this step has no menu entry or title of its own.
     */
    @Override
    public int getMenuItemId() {
        return 0;
    }
    
    @Override
    public int getTitleResId() {
        return 0;
    }
    
    @Override
    public String getTitle() {
        return null;
    }
    
    @Override
    public String getHelpText() {
        return null;
    }
    
    @Override
    public boolean isComplete() {
        // Always false, so this step never counts as done on its own.
        return false;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
        // The view is inflated without attaching it to container and is returned instead.
        final View view = inflater.inflate(R.layout.fragment_espera, container, false);

        final TextView subtitle = (TextView) view.findViewById(R.id.titulo);
        subtitle.setText(title);
    
        logView = (EditText) view.findViewById(R.id.log);
        // The message becomes the first log line; later output is appended to logView.
        logView.append(message + "\n");
        
        final View logo = view.findViewById(R.id.logoAnimado);

        // The background is set first and read back next, so logoAnimation is the drawable the
        // view actually holds.
        logo.setBackgroundResource(R.drawable.logo_animado);

        // The drawable must be an animation list, or this cast throws ClassCastException.
        logoAnimation = (AnimationDrawable) logo.getBackground();
        
        return view;
    }

    /**
     * onResume() and onStop() use logoAnimation, which stays null until onCreateView has run.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        logoAnimation.start();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
        logoAnimation.stop();
    }
    
    @Override
    public void saveSettings() {
        //No se usa en esta clase.
    }
    
    @Override
    public void restoreSelection() {
        //No se usa en esta clase.
    }
    
}
