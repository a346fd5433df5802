package scm.presentation.merge;

import scm.presentation.difference.DifferenceFrame.DifferenceEdit;

/**
 * A difference of a merge frame, always seen from its result (right) pane: "Insert" when the
 * result lacks lines the other version has, "Delete" when only the result has them, "Change" when
 * both differ.
 */
public class MergeEdit extends DifferenceEdit {
}
