/*
 * Overrides the three hooks that OnVisibilityChange uses. Its rules then find views under
 * SummaryFormBuilder.rootView, read values through SummarySaveAndReload and treat every field as
 * being on the current page.
 */
package com.jaltara.invitation.formbuilder;

import android.view.View;

/**
 * OnVisibilityChange's dependency rules on the read-only summary: they read the summary's form
 * and values, and the summary has no pages.
 */
class SummaryOnVisibilityChange extends OnVisibilityChange {

    @Override
    View root() {
        return SummaryFormBuilder.rootView;
    }

    @Override
    String getValueFromView(View view) {
        return new SummarySaveAndReload().getValueFromView(view);
    }

    @Override
    boolean isOnCurrentPage(int pageNum) {
        return true;
    }
}
