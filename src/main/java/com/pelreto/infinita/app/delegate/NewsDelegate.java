/*
 * Callback handed one NewsModel post through its showNews method.
 */
package com.pelreto.infinita.app.delegate;

import com.pelreto.infinita.app.models.NewsModel;

public interface NewsDelegate {
    void showNews(NewsModel mNews);
}
