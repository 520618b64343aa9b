/*
 * Empty class: no fields or methods are declared.
 */
package com.pelreto.infinita.app.models.news;

public class BlogOne {
}
