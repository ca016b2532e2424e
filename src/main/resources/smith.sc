openShop 26
