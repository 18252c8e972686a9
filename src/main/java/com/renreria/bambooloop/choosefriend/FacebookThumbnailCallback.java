/*
 * Applies each downloaded Facebook thumbnail to its list row while the fragment is visible. For
 * each finished file it looks up the owning ListItemModel in the map built by buildItemModels and
 * decodes the file. It then sets the picture as the row's left drawable and refreshes the adapter
 * so the row redraws.
 */
package com.renreria.bambooloop.choosefriend;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.data.CandidateExtra;
import com.renreria.bambooloop.views.adapter.ListItemModel;

import java.io.File;
import java.util.Map;

final class FacebookThumbnailCallback implements Consumer
{
  private Map<File, ListItemModel<CandidateExtra>> itemsByFile;
  private ChooseAFriendFacebookFragment fragment;

  FacebookThumbnailCallback(ChooseAFriendFacebookFragment fragment,
      Map<File, ListItemModel<CandidateExtra>> itemsByFile)
  {
    this.fragment = fragment;
    this.itemsByFile = itemsByFile;
  }

  @Override
  public final void call(Object param)
  {
    File file = (File) param;

    if (fragment.isVisible())
    {
      // The file is expected to be a key of itemsByFile, which buildItemModels filled with the
      // same files it queued for download.
      ListItemModel<CandidateExtra> listItem = itemsByFile.get(file);
      Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
      listItem.setLeftDrawable(fragment.getAdapter().preparePicture(
          fragment.getMissingPhotoDrawable(), (BitmapDrawable) drawable, true));
      fragment.getAdapter().notifyDataSetChanged();
    }
  }

}
