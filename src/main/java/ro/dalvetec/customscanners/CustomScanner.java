package ro.dalvetec.customscanners;

import ro.dalvetec.exml.n.Validator;

/**
 * A validator the user added, whose results go to their own view.
 */
public interface CustomScanner extends Validator {

  String getName();
}
