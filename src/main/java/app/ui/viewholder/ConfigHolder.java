/*
 * Row holder whose bind casts each item to EnlargeConfig and passes it to bindConfig, an empty
 * hook.
 */
package app.ui.viewholder;

import android.view.View;

import com.fendanex.model.entity.EnlargeConfig;

public abstract class ConfigHolder extends ClickableViewHolder {

  public ConfigHolder(View itemView) {
    super(itemView);
  }

  @Override
  public void bind(int position, Object object) {
    bindConfig((EnlargeConfig) object, position);
  }

  public void bindConfig(EnlargeConfig config, int position) {

  }

}
