window.fromAssets = true;
