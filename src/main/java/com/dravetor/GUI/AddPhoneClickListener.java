/*
 * Click handler for the add-phone button of the AddEditContact screen, which has ten phone rows
 * numbered 0 to 9. Each click reveals only the lowest-numbered row whose layout is still GONE. For
 * that row it sets the type button to the "other" string, passes the button to chooseType, makes
 * the row visible and writes "insert" into its flag label. The handler reads and changes the
 * activity's row fields directly, so those fields must be set up before the first click.
 */
package com.dravetor.GUI;

import android.view.View;

final class AddPhoneClickListener implements View.OnClickListener {
	/**
	 * The activity whose row views this listener inspects and changes; it is set once in the
	 * constructor.
	 */
	final AddEditContact addEditContact;
	
	AddPhoneClickListener(AddEditContact addEditContact) {
		this.addEditContact = addEditContact;
	}
	
	/**
	 * The rows fill in order like slots. With rows 0 and 1 visible and row 2 GONE, one click shows
	 * row 2 and leaves rows 3 to 9 untouched. When all ten rows are visible the chain falls
	 * through and the click only logs.
	 */
	public void onClick(View v) {
		AppHelper.getInstance().log(5,"EVENT, addeditcontact onCreate addphone onclick");
	    
   			 // A row counts as free only when GONE; a row that is INVISIBLE counts as taken and is
   			 // skipped.
   			 if (addEditContact.phoneLayout0.getVisibility() == View.GONE) {
   				 // The text is set before chooseType runs, so chooseType receives a button that
   				 // already shows "other".
   				 addEditContact.phoneTypeButton0.setText(addEditContact.getResources().getString(R.string.other));
	    		 addEditContact.chooseType(addEditContact.phoneTypeButton0);	   				 
   				 addEditContact.phoneLayout0.setVisibility(View.VISIBLE);  
   				 // The flag label is written after the row is made visible, and every revealed row
   				 // gets the same "insert" text.
   				 addEditContact.phoneFlagLabel0.setText("insert");
   			 }
	    		 else
	    		 	if (addEditContact.phoneLayout1.getVisibility() == View.GONE) {	    			
	   				 addEditContact.phoneTypeButton1.setText(addEditContact.getResources().getString(R.string.other));
	    			 addEditContact.chooseType(addEditContact.phoneTypeButton1);	   				 
	   				 addEditContact.phoneLayout1.setVisibility(View.VISIBLE); 
	   				 addEditContact.phoneFlagLabel1.setText("insert");
	   			 }
		    		 else 
		    			 if (addEditContact.phoneLayout2.getVisibility() == View.GONE) {
		   				 addEditContact.phoneTypeButton2.setText(addEditContact.getResources().getString(R.string.other));
		    			 addEditContact.chooseType(addEditContact.phoneTypeButton2);	   				 
		   				 addEditContact.phoneLayout2.setVisibility(View.VISIBLE); 
		   				 addEditContact.phoneFlagLabel2.setText("insert");
		   			 }
			    		 else 
			    			 if (addEditContact.phoneLayout3.getVisibility() == View.GONE) {
			   				 addEditContact.phoneTypeButton3.setText(addEditContact.getResources().getString(R.string.other));
			    			 addEditContact.chooseType(addEditContact.phoneTypeButton3);	   				 
			   				 addEditContact.phoneLayout3.setVisibility(View.VISIBLE); 
			   				 addEditContact.phoneFlagLabel3.setText("insert");
			   			 }
				    		 else 
				    			 if (addEditContact.phoneLayout4.getVisibility() == View.GONE) {
				   				 addEditContact.phoneTypeButton4.setText(addEditContact.getResources().getString(R.string.other));
				    			 addEditContact.chooseType(addEditContact.phoneTypeButton4);	   				 
				   				 addEditContact.phoneLayout4.setVisibility(View.VISIBLE);
				   				 addEditContact.phoneFlagLabel4.setText("insert");
				   			 }
					    		 else 
					    			 if (addEditContact.phoneLayout5.getVisibility() == View.GONE) {
					   				 addEditContact.phoneTypeButton5.setText(addEditContact.getResources().getString(R.string.other));
					    			 addEditContact.chooseType(addEditContact.phoneTypeButton5);	   				 
					   				 addEditContact.phoneLayout5.setVisibility(View.VISIBLE); 
					   				 addEditContact.phoneFlagLabel5.setText("insert");
					   			 }
						    		 else 
						    			 if (addEditContact.phoneLayout6.getVisibility() == View.GONE) {
						   				 addEditContact.phoneTypeButton6.setText(addEditContact.getResources().getString(R.string.other));
						    			 addEditContact.chooseType(addEditContact.phoneTypeButton6);	   				 
						   				 addEditContact.phoneLayout6.setVisibility(View.VISIBLE); 
						   				 addEditContact.phoneFlagLabel6.setText("insert");
						   			 }
							    		 else 
							    			 if (addEditContact.phoneLayout7.getVisibility() == View.GONE) {
							   				 addEditContact.phoneTypeButton7.setText(addEditContact.getResources().getString(R.string.other));
							    			 addEditContact.chooseType(addEditContact.phoneTypeButton7);	   				 
							   				 addEditContact.phoneLayout7.setVisibility(View.VISIBLE); 
							   				 addEditContact.phoneFlagLabel7.setText("insert");
							   			 }
								    		 else 
								    			 if (addEditContact.phoneLayout8.getVisibility() == View.GONE) {
								   				 addEditContact.phoneTypeButton8.setText(addEditContact.getResources().getString(R.string.other));
								    			 addEditContact.chooseType(addEditContact.phoneTypeButton8);	   				 
								   				 addEditContact.phoneLayout8.setVisibility(View.VISIBLE); 
								   				 addEditContact.phoneFlagLabel8.setText("insert");
								   			 }
									    		 else 
									    			 if (addEditContact.phoneLayout9.getVisibility() == View.GONE) {
									   				 addEditContact.phoneTypeButton9.setText(addEditContact.getResources().getString(R.string.other));
									    			 addEditContact.chooseType(addEditContact.phoneTypeButton9);	   				 
									   				 addEditContact.phoneLayout9.setVisibility(View.VISIBLE);
									   				 addEditContact.phoneFlagLabel9.setText("insert");
									   			 }
	}
}
