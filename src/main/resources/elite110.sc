global story 0
if story != 38 goto s38
quest 38 2
quest 39 1
set story 39
enterMap 0 0 "D新的地方开启了！"
:s38
plotFinished
