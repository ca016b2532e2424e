global story 0
if story != 29 goto s29
quest 29 2
quest 31 1
set story 31
enterMap 0 0 "D新的地方开启了！"
:s29
plotFinished
