/*
 * Callback handed one ProgramList entry through its showNews method.
 */
package com.pelreto.infinita.app.delegate;

import com.pelreto.infinita.app.models.ProgramList;

public interface ProgramaDelegate {
    void showNews(ProgramList program);
}
