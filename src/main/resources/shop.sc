openShop 28
