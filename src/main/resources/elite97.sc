global story 0
if story != 18 goto s18
quest 18 2
quest 19 1
set story 19
enterMap 0 0 "D新的地方开启了！"
:s18
plotFinished
