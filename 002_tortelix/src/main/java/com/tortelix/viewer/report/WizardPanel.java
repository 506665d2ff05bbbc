/*
 * Wraps a content component in a panel with a wizard button bar of Back, Next, Cancel, Finish and
 * a secondary Finish, each button driven by a ComponentAction. The constructor or the setters
 * store the actions. layoutPanel must be called afterwards, because it creates each button on
 * first use from the action its getter returns at that moment. Where no action was given, the
 * getter supplies a placeholder that does nothing. Every placeholder is disabled except Cancel's.
 */
package com.tortelix.viewer.report;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.tortelix.common.ResourcesSingleton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.commons.resources.Messages;

public class WizardPanel extends JPanel {

  private static Messages resources = 
    ResourcesSingleton.getResources(
        "com.tortelix.viewer.resources.clientViewer",
        true);
  
  private static final String cancelText = 
    resources.getMessage(
        "button.text.cancel");
  private static final String backText = 
    resources.getMessage(
        "button.text.back");
  private static final String nextText = 
    resources.getMessage(
        "button.text.next");
  private static final String finishText = 
    resources.getMessage(
        "button.text.finish");
  
  protected ComponentAction nextAction;
  protected ComponentAction backAction;
  protected ComponentAction finishAction;
  protected ComponentAction secondaryFinishAction;
  protected ComponentAction cancelAction;

  private JButton cancelButton;
  private JButton nextButton;
  private JButton finishButton;
  private JButton backButton;
  private JButton secondaryFinishButton;
  private Component content;

  
  /**
   * Note the parameter order: secondaryFinish comes before finish. Nothing is laid out until
   * layoutPanel is called.
   */
  public WizardPanel(
      Component content, 
      ComponentAction next,
      ComponentAction back,
      ComponentAction secondaryFinish,
      ComponentAction finish,
      ComponentAction cancel) 
  {
    setContent(content);
    setNextAction(next);
    setBackAction(back);
    setFinishAction(finish);
    setCancelAction(cancel);
    setSecondaryFinishAction(secondaryFinish);
  }
  
  /**
   * Call after all actions are set, because each button captures its action when it is created
   * here and later setter calls do not reach existing buttons.
   */
  public void layoutPanel() {
    this.setLayout(new BorderLayout());
    this.add(getContent(), BorderLayout.CENTER);
    
    this.add(ButtonBarFactory.buildWizardBar(
       getBackButton(), 
       getNextButton(),
       new JButton[] {
             getCancelButton(), 
             getFinishButton(), 
             getSecondaryFinishButton(),
       }),
       BorderLayout.SOUTH);
  }
  
  private JButton getCancelButton() {
    if (cancelButton == null) {
      cancelButton = new JButton(getCancelAction());
    }
    return cancelButton;
  }

  private JButton getFinishButton() {
    if (finishButton == null) {
      finishButton = new JButton(getFinishAction());
    } 
    return finishButton;
  }

  private JButton getSecondaryFinishButton() {
    if (secondaryFinishButton == null) {
      secondaryFinishButton = new JButton(getSecondaryFinishAction());
    }
    return secondaryFinishButton;
  }
  
  /**
   * The fixed localized text replaces whatever name the supplied action carries; getBackButton
   * does the same with the back text.
   */
  private JButton getNextButton() {
    if (nextButton == null) {
      nextButton = new JButton(getNextAction());
      nextButton.setText(nextText);
    }
    
    return nextButton;
  }

  private JButton getBackButton() {
    if (backButton == null) {
      backButton = new JButton(getBackAction());
      backButton.setText(backText);
    }
    return backButton;
  }
  
  /**
   * Not cached: while nextAction is null, each call returns a new disabled placeholder, so two
   * calls give different objects. The other action getters behave the same way.
   */
  public ComponentAction getNextAction() {
    ComponentAction action = nextAction;
    if (nextAction == null) {
      action = new ComponentAction(nextText) {
        public void actionPerformed(ActionEvent e) {
          // empty implementation
        }
        
      };
      action.setEnabled(false);
    }
    
    return action;
  }

  public void setNextAction(ComponentAction next) {
    this.nextAction = next;
  }

  public ComponentAction getBackAction() {
    ComponentAction action = backAction;
    if (backAction == null) {
      action = new ComponentAction(backText) {
        public void actionPerformed(ActionEvent e) {
          // empty implementation
        }
        
      };
      action.setEnabled(false);
    }
    
    return action;
  }

  public void setBackAction(ComponentAction back) {
    this.backAction = back;
  }

  public ComponentAction getFinishAction() {
    ComponentAction action = finishAction;
    if (finishAction == null) {
      action = new ComponentAction(finishText) {
        public void actionPerformed(ActionEvent e) {
        }
        
      };
      action.setEnabled(false);
    }

    return action;
  }

  public void setFinishAction(ComponentAction finish) {
    this.finishAction = finish;
  }

  public ComponentAction getCancelAction() {
    ComponentAction action = cancelAction;
    if (cancelAction == null) {
      // Unlike the other placeholders, this one stays enabled, so Cancel can be clicked even
      // though it does nothing.
      action = new ComponentAction(cancelText) {
        public void actionPerformed(ActionEvent e) {
        }
        
      };
    }    
    return action;
  }

  public void setCancelAction(ComponentAction cancel) {
     this.cancelAction = cancel;
  }

  public Component getContent() {
    return content;
  }

  public void setContent(Component content) {
    this.content = content;
  }

  public ComponentAction getSecondaryFinishAction() {
    ComponentAction action = secondaryFinishAction;
    if (secondaryFinishAction == null) {
      // The placeholder reuses the Finish text.
      action = new ComponentAction(finishText) {
        public void actionPerformed(ActionEvent e) {
          // empty implementation
        }
        
      };
      action.setEnabled(false);

    }
    return action;
  }

  public void setSecondaryFinishAction(
      ComponentAction secondaryFinish) 
  {
    this.secondaryFinishAction = secondaryFinish;
  }

}
